/*
 * Single-value strategy kind for Rabin games, with hash value 0.
 */
package net.briletix.core;

public enum RabinStrategyType  implements AbstractStrategyType {
	NON;

	@Override
	public int hashValue() {
		return 0;
	}

}
