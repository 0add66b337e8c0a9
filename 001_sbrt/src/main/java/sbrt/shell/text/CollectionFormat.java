/*
 * Contract for formatting and parsing whole collections, which also exposes the format used for
 * each element.
 */
package sbrt.shell.text;

import java.util.Collection;

public interface CollectionFormat<E> extends SimpleFormat<Collection<? extends E>> {

  public abstract String format(Collection<? extends E> values);

  public abstract Collection<E> parse(String source);

  public abstract SimpleFormat<E> getElementFormat();

}
