/*
 * Contract for types handed a Vector of any StateI subtype through decorationInstance, beyond
 * ExtendedToStringI.
 */
package tmp;

import java.util.Vector;

import net.briletix.core.strategy.ExtendedToStringI;
import net.briletix.core.strategy.StateI;

public interface StrategyDecoratedI extends ExtendedToStringI{
    
    public void decorationInstance(Vector<? extends StateI> state);

}
