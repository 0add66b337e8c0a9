package sbrt.shell.text.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.Interval;
import sbrt.shell.text.MapFormat;

/**
 *
 * This is a mapping from rxn names to allowable flux intervals
 * {@link Interval}.
 * 
 */
public interface ConstraintsFileLineFormat<E> extends
    MapFormat<E, Interval> {

  /**
   * The network whose reaction names the keys must belong to.
   */
  public Fluxome getFluxome();

}
