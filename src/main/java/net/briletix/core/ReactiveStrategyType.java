/*
 * Six strategy kinds, one per ordering of Z, Y and X; old_value hashes each to a fixed code,
 * rising by 4 from 3 in declaration order.
 */
package net.briletix.core;

public enum ReactiveStrategyType implements AbstractStrategyType {
	ZYX,
	ZXY,
	YZX,
	YXZ,
	XZY,
	XYZ;
	
	public int old_value() {
		switch (this) {
		case ZYX:
			return 3;
		case ZXY:
			return 7;
		case YZX:
			return 11;
		case YXZ:
			return 15;
		case XZY:
			return 19;
		case XYZ:
			return 23;
		default:
			return -1;
		}
	}

	@Override
	public int hashValue() {
		return this.old_value();
	}
	
}
