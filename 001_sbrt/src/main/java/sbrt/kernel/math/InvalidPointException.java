/*
 * Unchecked exception for a rejected point given as a map. Its message starts with the map's text,
 * and it keeps a copy of the map for getPoint.
 */
package sbrt.kernel.math;

import java.util.LinkedHashMap;
import java.util.Map;

import sbrt.kernel.utilities.UnmodifiableMap;

public class InvalidPointException extends RuntimeException
{
  private static final long serialVersionUID = 1L;
  private final UnmodifiableMap<?, ?> point;
  
  public InvalidPointException(Map<?, ?> point)
  {
    super(point.toString());
    this.point = getPoint(point);
  }
  
  public InvalidPointException(Map<?, ?> point, String message)
  {
    super(point.toString() + ". " + message);
    this.point = getPoint(point);
  }
  
  public UnmodifiableMap<?, ?> getPoint()
  {
    return this.point;
  }
  
  private UnmodifiableMap<?, ?> getPoint(Map<?, ?> point)
  {
    // An UnmodifiableMap is reused as is. Any other map is copied into a new LinkedHashMap that
    // keeps its order, so later changes to the caller's map do not show up here.
    if ((point instanceof UnmodifiableMap)) {
      return (UnmodifiableMap)point;
    }
    int size = point.size() + 1;
    Map<Object, Object> p = new LinkedHashMap(size, 1.0F);
    p.putAll(point);
    return new UnmodifiableMap(p);
  }
}
