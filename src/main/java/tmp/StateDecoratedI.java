/*
 * Contract for types handed one StateI through decorationInstance, beyond what ExtendedToStringI
 * requires.
 */
package tmp;

import net.briletix.core.strategy.ExtendedToStringI;
import net.briletix.core.strategy.StateI;

public interface StateDecoratedI extends ExtendedToStringI{

    public void decorationInstance(StateI state);
}
