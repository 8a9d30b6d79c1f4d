/*
 * Applies a SubExpressionWrapper to each node this WrapSubExpr visitor selects.
 */
package DorteTro;

import java.util.List;

final class SubExpressionVisitor extends NodeVisitor {
    public SubExpressionVisitor(StatementBuilder builder, List<Exception> errors) {
        super(NormalizationKind.WrapSubExpr, builder, errors);
    }

    @Override
    protected void visitNode(SqlNode node) {
        try {

            new SubExpressionWrapper().apply(new SqlNodeHolder(node));

        } catch (Exception ex) {
            // Failures are collected in the shared errors list instead of propagating out of
            // visitNode.
            errors.add(ex);
        }

    }

    @Override
    protected boolean isJoinNode(SqlNode node) {
        return matchesKind(node);
    }
}
