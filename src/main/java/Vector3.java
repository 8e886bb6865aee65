/**
 * Holds a 3D float vector with accessors, length and a normalized copy.
 */
public

class Vector3 {

  private float x;
  private float y;
  private float z;

  public Vector3() {
    x = 0;
    y = 0;
    z = 0;
  }

  public Vector3(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public void setX(float x) {
    this.x = x;
  }

  public void setY(float y) {
    this.y = y;
  }

  public void setZ(float z) {
    this.z = z;
  }

  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }

  public float getZ() {
    return z;
  }

  public float length() {
    return (float) Math.sqrt(x * x + y * y + z * z);
  }

  /**
   * A zero-length vector yields NaN components, since 0/0 in float arithmetic is NaN.
   */
  public Vector3 normalized() {

    float length = length();

    float i = x / length;
    float j = y / length;
    float k = z / length;

    return new Vector3(i, j, k);
  }

  public String toString() {

    return "" + getX() + ", " + getY() + ", " + getZ();
  }
}
