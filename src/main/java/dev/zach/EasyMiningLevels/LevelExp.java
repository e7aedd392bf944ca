/*
 * Maps each level from 0 to 19 to the XP a player must gather while at that level to reach the
 * next one. getExpLevel finds a level's cost by scanning every constant for a matching stored
 * level number.
 */
package dev.zach.EasyMiningLevels;

public enum LevelExp {
	Level_0(0,4),
	Level_1(1,6),
	Level_2(2,8),
	Level_3(3,10),
	Level_4(4,12),
	Level_5(5,25),
	Level_6(6,30),
	Level_7(7,50),
	Level_8(8,70),
	Level_9(9,100),
	Level_10(10,150),
	Level_11(11,200),
	Level_12(12,250),
	Level_13(13,300),
	Level_14(14,350),
	Level_15(15,500),
	Level_16(16,700),
	Level_17(17,900),
	Level_18(18,1000),
	Level_19(19,1000);
	
	private int Level;
	private int ExpForLevel;
	
	LevelExp(int level, int expForLevel) {
		Level = level;
		ExpForLevel = expForLevel;
	}
	public int getLevel() {
		return Level;
	}
	public int getExpForLevel() {
		return ExpForLevel;
	}
	public static int getExpLevel(int level) {
		for (LevelExp exp : values()) {
			if (exp.getLevel() == level) {
				return exp.ExpForLevel;
			}
		}
		// -1 marks a level outside 0 to 19, and grantPlayerExp stops at that value without
		// changing anything.
		return -1;
	}
}
