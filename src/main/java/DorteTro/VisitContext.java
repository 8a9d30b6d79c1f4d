package DorteTro;

/**
 * What a plan visit runs in: the builder of the statement being rewritten.
 */
public class VisitContext {
  private final StatementBuilder builder;

  public VisitContext(StatementBuilder builder) {
    this.builder = builder;
  }
}
