package DorteTro;

/**
 * What a query hands to the scalar functions it evaluates.
 */
public class EvaluationContext {
}
