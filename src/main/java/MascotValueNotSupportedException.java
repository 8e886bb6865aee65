/**
 * <P>An exception for values that are not supported
 * in a given context.
 * </P>
 */
class MascotValueNotSupportedException extends Exception {

    public MascotValueNotSupportedException(int value) {
        // The rejected value becomes the message, so toString shows it after the fixed prefix.
        super(new StringBuffer().append("").append(value).toString());
    }

    public String toString() {
        return new String(new StringBuffer().append("MascotCapsuleValueNotSupportedException For Given Context : ").append(getMessage()).toString());
    }
}
