/*
 * Unit tests of the query-plan rewriters. ImplicitJoinVisitor and JoinNormalizer fold a FROM list
 * of several tables into one nested JoinRef, SubExpressionVisitor parenthesises compound
 * expressions, and ColumnNamer names unnamed select columns. Plans are built by hand through
 * query, which also attaches a Schema so tests can check that a rewrite keeps the same Schema
 * object. Rewriters report failures by adding them to the errors list they are given, so tests
 * read that list instead of catching exceptions.
 */
package DorteTro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class PlanRewriteTest {
    /**
     * JUnit's default lifecycle creates a new instance per test method, so each test starts with
     * an empty list and the size check in the sub-expression test counts only that test's
     * failures.
     */
    private final List<Exception> errors = new ArrayList<>();

    /**
     * kind may be null where the rewriter under test ignores it; refs enter the FROM list in
     * argument order, which the nesting checks depend on.
     */
    private static QueryNode query(NormalizationKind kind, Object... refs) {
        TableList<Object> tables = new TableList<>();
        tables.addAll(Arrays.asList(refs));
        QueryNode node = new QueryNode(kind, tables);
        node.setSchema(new Schema());
        return node;
    }

    private static JoinRef table(String name) {
        return new JoinRef(null, name);
    }

    /**
     * Asserts that the rewrite left exactly one FROM entry, and returns it as the combined join.
     */
    private static JoinRef single(JoinNode node) {
        assertEquals(1, node.getTables().size());
        return (JoinRef) node.getTables().get(0);
    }

    @Test
    void commaJoinBecomesRightNestedChainKeepingSchema() throws Exception {
        JoinRef a = table("A"), b = table("B"), c = table("C");
        // FROM A, B, C folds into COMMA(A, COMMA(B, C)): the first table stays on the left and the
        // rest nest to the right.
        QueryNode node = query(NormalizationKind.ImplicitCommaJoin, a, b, c);
        Schema schema = node.getSchema();
        new ImplicitJoinVisitor(NormalizationKind.ImplicitCommaJoin, new StatementBuilder(), errors).visit(node);
        JoinRef top = single(node);
        assertEquals(JoinType.COMMA, top.getType());
        assertSame(a, top.getLeft());
        assertEquals(JoinType.COMMA, top.getRight().getType());
        assertSame(b, top.getRight().getLeft());
        assertSame(c, top.getRight().getRight());
        assertSame(schema, node.getSchema());
        assertTrue(errors.isEmpty());
    }

    @Test
    void normalizerRules() throws Exception {
        // both sides of a union, and a join nested in a sub-plan first
        QueryNode inner = query(null, table("X"), table("Y"));
        QueryNode left = query(null, table("A"), new JoinRef("s", inner));
        QueryNode right = query(null, table("C"), table("D"));
        // Visiting a union rewrites both branches. Inside left, the sub-plan inner is rewritten in
        // place, so the join's right side still points to the same inner object.
        new JoinNormalizer(null, errors, JoinType.CROSS).visit(new UnionNode(left, right), null);
        assertEquals(JoinType.CROSS, single(right).getType());
        assertEquals(JoinType.CROSS, single(inner).getType());
        assertSame(inner, single(left).getRight().getSource());

        // an outer-joined tip is wrapped under an outer join type
        JoinRef outer = JoinBuilder.join(table("B"), table("C"), JoinType.LEFT, false, false, null);
        QueryNode node = query(null, table("A"), outer);
        // With the LEFT type the outer join becomes the source of a new right side; with INNER,
        // below, it is used as the right side directly.
        new JoinNormalizer(null, errors, JoinType.LEFT).visit(node, null);
        assertSame(outer, single(node).getRight().getSource());
        QueryNode inner2 = query(null, table("A"), outer);
        new JoinNormalizer(null, errors, JoinType.INNER).visit(inner2, null);
        assertSame(outer, single(inner2).getRight());

        // a single table and a plan that is not joinable stay as they were
        JoinRef only = table("A");
        QueryNode alone = query(null, only);
        Schema schema = alone.getSchema();
        new JoinNormalizer(null, errors, JoinType.INNER).visit(alone, null);
        assertSame(only, single(alone));
        assertSame(schema, alone.getSchema());
        // A bare anonymous PlanNode is not a query node and must be passed over without an
        // exception.
        new JoinNormalizer(null, errors, JoinType.INNER).visit(new PlanNode(null) {}, null);
    }

    @Test
    void visitorKindPicksNodesAndCondition() {
        QueryNode cross = query(NormalizationKind.ImplicitCrossJoin, table("A"), table("B"));
        QueryNode comma = query(NormalizationKind.ImplicitCommaJoin, table("C"), table("D"));
        // Only nodes whose kind matches the visitor's kind are rewritten, so the comma-kind node
        // keeps its two separate tables; a null StatementBuilder suffices here.
        new ImplicitJoinVisitor(NormalizationKind.ImplicitCrossJoin, null, errors).visit(new UnionNode(cross, comma));
        assertEquals(JoinType.CROSS, single(cross).getType());
        assertEquals(2, comma.getTables().size());

        QueryNode inner = query(NormalizationKind.ImplicitInnerJoin, table("A"), table("B"));
        new ImplicitJoinVisitor(NormalizationKind.ImplicitInnerJoin, null, errors).visit(inner);
        assertEquals(JoinType.INNER, single(inner).getType());
    }

    @Test
    void subExpressionsAreWrappedAndFailuresCollected() {
        Expression sum = new Expression("a + b", new Expression("a"), new Expression("b"));
        SqlNode wrapped = new SqlNode(NormalizationKind.WrapSubExpr);
        wrapped.getChildren().add(sum);
        new SubExpressionVisitor(null, errors).visit(wrapped);
        // Only the compound expression gains parentheses; its leaf children keep their text.
        assertEquals("(a + b)", sum.getValue());
        assertEquals("a", ((Expression) sum.getChildren().get(0)).getValue());

        SqlNode broken = new SqlNode(NormalizationKind.WrapSubExpr);
        // An expression with null text cannot be wrapped, and the failure is collected as exactly
        // one ConfigException instead of escaping visit.
        broken.getChildren().add(new Expression(null, new Expression("a")));
        new SubExpressionVisitor(null, errors).visit(broken);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof ConfigException);
    }

    @Test
    void columnNamerNamesUnnamedSelectColumns() throws Exception {
        Column named = new ExprColumn("Total", new Expression("a + b"));
        List<Column> columns = new ArrayList<>(List.of(new ExprColumn(null, new Expression("a + b")), named,
                new FuncColumn(null, new Expression("UPPER(x)")), new ExprColumn(null, new Expression("@@IDENTITY")),
                new SubqueryColumn(null, query(null, table("A")))));
        new ColumnNamer().visit(columns, Scope.COLUMNS);
        // The counter advances only for columns named ColumnN. Total keeps its name and @@IDENTITY
        // becomes IDENTITY, and neither takes a number, so the subquery column gets Column2, not
        // Column4.
        assertEquals(Arrays.asList("Column0", "Total", "Column1", "IDENTITY", "Column2"),
                columns.stream().map(Column::getName).toList());
        assertSame(named, columns.get(1));
        assertTrue(columns.get(4) instanceof SubqueryColumn);

        List<Column> where = new ArrayList<>(List.of(new ExprColumn(null, new Expression("a"))));
        // In WHERE scope nothing is named, so the name stays null.
        new ColumnNamer().visit(where, Scope.WHERE);
        assertNull(where.get(0).getName());
    }
}
