/*
 * Unchecked exception holding the object where a circular reference was found. describeOffense
 * wraps it in an IllegalStateException whose message adds the field and object when they are
 * non-null, with this exception as the cause.
 */
package unnamed;

final class CircularReferenceException extends RuntimeException
{
  private final Object offendingObject;

  CircularReferenceException(Object offendingObject)
  {
    super("circular reference error");
    this.offendingObject = offendingObject;
  }

  public final IllegalStateException describeOffense(ClassHolder field)
  {
    StringBuilder message = new StringBuilder(getMessage());
    if (field != null)
      message.append("\n  ").append("Offending field: ").append(field.describe() + "\n");
    if (offendingObject != null)
      message.append("\n  ").append("Offending object: ").append(offendingObject);
    return new IllegalStateException(message.toString(), this);
  }
}
