package dev.zach.EasyMiningLevels;

public class PlayerLevel {

	private int Level;
	private int Exp;
	
	public PlayerLevel(int level, int exp) {
		Level = level;
		Exp = exp;
	}
	public int getLevel() {
		return Level;
	}
	public void setLevel(int level) {
		Level = level;
	}
	
	public int getExp() {
		return Exp;
	}
	public void setExp(int exp) {
		Exp = exp;
	}
	/**
	 * The XP the current level needs to reach the next one. At level 17 that is 900; past the table
	 * it is 0.
	 */
	public int getNextLevelExp() {
		int expNeeded = 0;
		for (LevelExp exp: LevelExp.values()) {
			if (Level == exp.getLevel()) {
				expNeeded = expNeeded + exp.getExpForLevel();
			}	
		}
		return expNeeded;
	}
}
