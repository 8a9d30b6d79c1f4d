/*
 * Normalizes implicit joins: for each node the visitor selects, it picks a JoinNormalizer
 * configured from the visitor's kind and applies it with the shared statement builder, with
 * problems going to the shared errors list.
 */
package DorteTro;

import java.util.List;

final class ImplicitJoinVisitor extends NodeVisitor {
    public ImplicitJoinVisitor(NormalizationKind type, StatementBuilder builder, List<Exception> errors) {
        super(type, builder, errors);
    }

    @Override
    protected void visitNode(SqlNode joinNode) {
        JoinNormalizer normalizer = null;
        // Cross joins get no JoinCondition, while natural, comma and inner joins each get a fresh
        // one; any other kind leaves normalizer null and the node untouched.
        if (NormalizationKind.ImplicitCrossJoin == this.kind) {
            normalizer = new JoinNormalizer(null, this.errors, JoinType.CROSS);
        } else if (NormalizationKind.ImplicitNaturalJoin == this.kind) {
            normalizer = new JoinNormalizer(new JoinCondition(null, this.errors), this.errors, JoinType.NATURAL);
        } else if (NormalizationKind.ImplicitCommaJoin == this.kind) {
            normalizer = new JoinNormalizer(new JoinCondition(null, this.errors), this.errors, JoinType.COMMA);
        } else if (NormalizationKind.ImplicitInnerJoin == this.kind) {
            normalizer = new JoinNormalizer(new JoinCondition(null, this.errors), this.errors, JoinType.INNER);
        }

        if (normalizer != null) {
            normalizer.normalize((QueryNode) joinNode, this.builder);
        }
    }

    @Override
    protected boolean isJoinNode(SqlNode node) {
        return matchesKind(node);
    }
}
