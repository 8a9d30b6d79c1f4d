/*
 * Fixes the spec's value and size at construction through the SpecBase setters.
 */
package DorteTro;

class FunctionSpec extends SpecBase {
    public FunctionSpec() {
        setValue(fromLong(112L));
        setSize(192);
    }

}
