/*
 * Abstract battle base: range, score, spawn and state checks forward to BattleUtil, while the
 * attack hooks clear move and action flags based on a record's target.
 */
package com.privozo.engine;

import com.privozo.data.DataRecord;
import com.privozo.util.ByteUtil;

public abstract class Battle {

	public int computeRange(DataRecord u, int s, int t) {
		return BattleUtil.computeRange(u, s, t);
	}

	public int computeScore(DataRecord u, DataRecord u2, int v) {
		return BattleUtil.computeScore(u, u2, v);
	}

	public void prepareAttack(DataRecord u) {
		int x = ByteUtil.getInt(u.intAttrs, DataRecord.TARGET_X);
		int y = ByteUtil.getInt(u.intAttrs, DataRecord.TARGET_Y);
		// A zero X or Y counts as no target, so flags are cleared both when no target is set and
		// once the record has arrived.
		if (x == 0 || y == 0 || BattleUtil.hasArrived(u, x, y)) {
			ByteUtil.setByte(u.byteAttrs, DataRecord.MOVE_FLAG, (byte) 0);
			ByteUtil.setByte(u.byteAttrs, DataRecord.ACTION_FLAG, (byte) 0);
		}
	}

	public void spawnUnits(DataRecord pos, short[] units, int from) {

		BattleUtil.spawnUnits(pos, units, from);

	}

	public boolean canTarget(DataRecord u, DataRecord target) {
		// Passes twice ATTACK_RANGE, e.g. 5 becomes 10, with fixed bounds -11 and 11 to
		// BattleUtil.inRange.
		return BattleUtil.inRange(u, target,
				-11, ByteUtil.getShort(u.shortAttrs, DataRecord.ATTACK_RANGE) * 2, 11);
	}

	public void endAttack(DataRecord u) {
		int x = ByteUtil.getInt(u.intAttrs, DataRecord.TARGET_X);
		int y = ByteUtil.getInt(u.intAttrs, DataRecord.TARGET_Y);
		// Unlike prepareAttack, this clears the flags and a positive WAIT_COUNT only while a
		// non-zero target is set.
		if (x!= 0 && y != 0) {
			ByteUtil.setByte(u.byteAttrs, DataRecord.MOVE_FLAG, (byte) 0);
			ByteUtil.setByte(u.byteAttrs, DataRecord.ACTION_FLAG, (byte) 0);
			if (ByteUtil.getShort(u.shortAttrs, DataRecord.WAIT_COUNT) > 0) {
				ByteUtil.setShort(u.shortAttrs, DataRecord.WAIT_COUNT, (short) 0);
			}
		}
	}
	
  public boolean checkState(DataRecord u) {
    return BattleUtil.checkState(u);
  }

}
