/*
 * Tracks each online player's mining level and turns ore breaks into XP. Base XP per ore and the
 * reward tier are read from the plugin config when the class is first used. getExpFromBlock prices
 * a broken block, scaled by the player's highest multiplier permission. grantPlayerExp adds that
 * XP to the player's PlayerLevel entry, raises the level when the current level's cost from
 * LevelExp is met, hands out the configured tier reward, and reports progress in chat. A player
 * needs an entry in playerLevelList before grantPlayerExp runs for them.
 */
package dev.zach.EasyMiningLevels;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class LevelManager {
	
	/**
	 * Keyed by player UUID and holding one PlayerLevel each. grantPlayerExp reads an entry but
	 * never adds one, so entries must be put here by other code first.
	 */
	public static ConcurrentHashMap<UUID, PlayerLevel> playerLevelList = new ConcurrentHashMap<UUID,PlayerLevel>();
	/**
	 * Static fields load the first time this class is touched, so Main.plugin must already be set
	 * by then. The int values below are copied once at that point, while the message strings are
	 * read from config on every call.
	 */
	static FileConfiguration config = Main.plugin.getConfig();
	/**
	 * Only 1, 2 and 3 select a reward; any other value levels players up with no items given.
	 */
	static int rewardTier = config.getInt("Tier-Reward");
	
	static int coalxp = config.getInt("Coal-Ore-XP");
	
	static int ironxp = config.getInt("Iron-Ore-XP");
	static int redstonexp = config.getInt("Redstone-Ore-XP");
	static int goldxp = config.getInt("Gold-Ore-XP");
	
	static int lapisxp = config.getInt("Lapis-Ore-XP");
	static int diamondxp = config.getInt("Diamond-Ore-XP");
	static int emeraldxp = config.getInt("Emerald-Ore-XP");

	@SuppressWarnings("deprecation")
	public static int getExpFromBlock(Block block, Player player) {
		// Any block type not in the ore list below, and a null block, yield 0 XP.
		int xp = 0;
		
		if (block != null) {
			if (block.getType().equals(Material.COAL_ORE)) {
				xp = coalxp;
				
				// The multiplier permissions are tested from 10 down to 2, so the largest one the
				// player holds wins. For example, with a coal base of 2 and both the 3xp and 5xp
				// permissions, the result is 10; with none of them it stays 2.
				if (player.hasPermission("easymininglevels.10xp")) {
					xp *= 10;
				}else if (player.hasPermission("easymininglevels.9xp")) {
					xp *= 9;
				}else if (player.hasPermission("easymininglevels.8xp")) {
					xp *= 8;
				}else if (player.hasPermission("easymininglevels.7xp")) {
					xp *= 7;
				}else if (player.hasPermission("easymininglevels.6xp")) {
					xp *= 6;
				}else if (player.hasPermission("easymininglevels.5xp")) {
					xp *= 5;
				}else if (player.hasPermission("easymininglevels.4xp")) {
					xp *= 4;
				}else if (player.hasPermission("easymininglevels.3xp")) {
					xp *= 3;
				}else if (player.hasPermission("easymininglevels.2xp")) {
					xp *= 2;
				}
				
			}else if (block.getType().equals(Material.REDSTONE_ORE) || block.getType().equals(Material.GLOWING_REDSTONE_ORE)) {
				// Lit and unlit redstone ore share the same base XP.
				xp = redstonexp;
				
				if (player.hasPermission("easymininglevels.10xp")) {
					xp *= 10;
				}else if (player.hasPermission("easymininglevels.9xp")) {
					xp *= 9;
				}else if (player.hasPermission("easymininglevels.8xp")) {
					xp *= 8;
				}else if (player.hasPermission("easymininglevels.7xp")) {
					xp *= 7;
				}else if (player.hasPermission("easymininglevels.6xp")) {
					xp *= 6;
				}else if (player.hasPermission("easymininglevels.5xp")) {
					xp *= 5;
				}else if (player.hasPermission("easymininglevels.4xp")) {
					xp *= 4;
				}else if (player.hasPermission("easymininglevels.3xp")) {
					xp *= 3;
				}else if (player.hasPermission("easymininglevels.2xp")) {
					xp *= 2;
				}
				
			}else if (block.getType().equals(Material.IRON_ORE)) {
				xp = ironxp;
				
				if (player.hasPermission("easymininglevels.10xp")) {
					xp *= 10;
				}else if (player.hasPermission("easymininglevels.9xp")) {
					xp *= 9;
				}else if (player.hasPermission("easymininglevels.8xp")) {
					xp *= 8;
				}else if (player.hasPermission("easymininglevels.7xp")) {
					xp *= 7;
				}else if (player.hasPermission("easymininglevels.6xp")) {
					xp *= 6;
				}else if (player.hasPermission("easymininglevels.5xp")) {
					xp *= 5;
				}else if (player.hasPermission("easymininglevels.4xp")) {
					xp *= 4;
				}else if (player.hasPermission("easymininglevels.3xp")) {
					xp *= 3;
				}else if (player.hasPermission("easymininglevels.2xp")) {
					xp *= 2;
				}
				
			}else if (block.getType().equals(Material.GOLD_ORE)) {
				xp = goldxp;
				
				if (player.hasPermission("easymininglevels.10xp")) {
					xp *= 10;
				}else if (player.hasPermission("easymininglevels.9xp")) {
					xp *= 9;
				}else if (player.hasPermission("easymininglevels.8xp")) {
					xp *= 8;
				}else if (player.hasPermission("easymininglevels.7xp")) {
					xp *= 7;
				}else if (player.hasPermission("easymininglevels.6xp")) {
					xp *= 6;
				}else if (player.hasPermission("easymininglevels.5xp")) {
					xp *= 5;
				}else if (player.hasPermission("easymininglevels.4xp")) {
					xp *= 4;
				}else if (player.hasPermission("easymininglevels.3xp")) {
					xp *= 3;
				}else if (player.hasPermission("easymininglevels.2xp")) {
					xp *= 2;
				}
				
			}else if (block.getType().equals(Material.LAPIS_ORE)) {
				xp = lapisxp;
				
				if (player.hasPermission("easymininglevels.10xp")) {
					xp *= 10;
				}else if (player.hasPermission("easymininglevels.9xp")) {
					xp *= 9;
				}else if (player.hasPermission("easymininglevels.8xp")) {
					xp *= 8;
				}else if (player.hasPermission("easymininglevels.7xp")) {
					xp *= 7;
				}else if (player.hasPermission("easymininglevels.6xp")) {
					xp *= 6;
				}else if (player.hasPermission("easymininglevels.5xp")) {
					xp *= 5;
				}else if (player.hasPermission("easymininglevels.4xp")) {
					xp *= 4;
				}else if (player.hasPermission("easymininglevels.3xp")) {
					xp *= 3;
				}else if (player.hasPermission("easymininglevels.2xp")) {
					xp *= 2;
				}
				
			}else if (block.getType().equals(Material.DIAMOND_ORE)) {
				xp = diamondxp;
				
				if (player.hasPermission("easymininglevels.10xp")) {
					xp *= 10;
				}else if (player.hasPermission("easymininglevels.9xp")) {
					xp *= 9;
				}else if (player.hasPermission("easymininglevels.8xp")) {
					xp *= 8;
				}else if (player.hasPermission("easymininglevels.7xp")) {
					xp *= 7;
				}else if (player.hasPermission("easymininglevels.6xp")) {
					xp *= 6;
				}else if (player.hasPermission("easymininglevels.5xp")) {
					xp *= 5;
				}else if (player.hasPermission("easymininglevels.4xp")) {
					xp *= 4;
				}else if (player.hasPermission("easymininglevels.3xp")) {
					xp *= 3;
				}else if (player.hasPermission("easymininglevels.2xp")) {
					xp *= 2;
				}
				
			}else if (block.getType().equals(Material.EMERALD_ORE)) {
				xp = emeraldxp;
				
				if (player.hasPermission("easymininglevels.10xp")) {
					xp *= 10;
				}else if (player.hasPermission("easymininglevels.9xp")) {
					xp *= 9;
				}else if (player.hasPermission("easymininglevels.8xp")) {
					xp *= 8;
				}else if (player.hasPermission("easymininglevels.7xp")) {
					xp *= 7;
				}else if (player.hasPermission("easymininglevels.6xp")) {
					xp *= 6;
				}else if (player.hasPermission("easymininglevels.5xp")) {
					xp *= 5;
				}else if (player.hasPermission("easymininglevels.4xp")) {
					xp *= 4;
				}else if (player.hasPermission("easymininglevels.3xp")) {
					xp *= 3;
				}else if (player.hasPermission("easymininglevels.2xp")) {
					xp *= 2;
				}
				
			}
		}else {
			xp = 0;
		}
		
		return xp;
	}
	
	public static void grantPlayerExp(Player player, int exp) {
		// Returns null for a player with no entry, and the calls below would then throw.
		PlayerLevel playerLevel = playerLevelList.get(player.getUniqueId());
		
		
		// The cost belongs to the level the player holds now. Level 0 costs 4 and level 19 costs
		// 1000. A level above 19 gives -1, so the call ends here with no message and no XP change.
		int expNeeded = LevelExp.getExpLevel(playerLevel.getLevel());
		if (expNeeded == -1) {
			return;
		}
		
		int currentExp = playerLevel.getExp();
		int newExp = currentExp + exp;
		
		
		// At most one level is gained per call, and the surplus carries over. For example, at
		// level 0 with 3 XP, gaining 10 gives 13, which is at least 4, so 9 remains at level 1.
		// That is already past level 1's cost of 6, and the next grant levels up again.
		if (newExp >= expNeeded) {
			newExp = newExp - expNeeded;
			
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("LevelUp-Message")));
			
			// From level 19 this reaches level 20. Level 20 has no cost entry, so later grants
			// stop at the -1 check.
			playerLevel.setLevel(playerLevel.getLevel() + 1);
			
	
			
			// The reward repeats on every level-up and depends only on the configured tier, not on
			// the level reached.
			if (rewardTier == 1) {
				
				player.sendMessage(ChatColor.GREEN + "Tier 1 Reward Recieved : "+ChatColor.LIGHT_PURPLE+"1 Diamond, 5 Gold, 10 Iron");
				player.getInventory().addItem(new ItemStack(Material.DIAMOND,1));
				player.getInventory().addItem(new ItemStack(Material.IRON_INGOT,10));
				player.getInventory().addItem(new ItemStack(Material.GOLD_INGOT,5));
				
			}else if (rewardTier == 2) {
				
				player.sendMessage(ChatColor.GREEN + "Tier 2 Reward Recieved : "+ChatColor.LIGHT_PURPLE+"2 Diamonds, 10 Gold, 20 Iron");
				player.getInventory().addItem(new ItemStack(Material.DIAMOND,2));
				player.getInventory().addItem(new ItemStack(Material.IRON_INGOT,20));
				player.getInventory().addItem(new ItemStack(Material.GOLD_INGOT,10));
				
			}else if (rewardTier == 3) {
				
				player.sendMessage(ChatColor.GREEN + "Tier 3 Reward Recieved : "+ChatColor.LIGHT_PURPLE+"3 Diamonds, 20 Gold, 30 Iron");
				player.getInventory().addItem(new ItemStack(Material.DIAMOND,3));
				player.getInventory().addItem(new ItemStack(Material.IRON_INGOT,30));
				player.getInventory().addItem(new ItemStack(Material.GOLD_INGOT,20));
				
			}
		}
		
	
		
		// The stored XP is either the new total or, after a level-up, the remainder beyond the old
		// level's cost.
		playerLevel.setExp(newExp);
		
		// %xpneeded% is what the level now held needs, also after a level-up.
		String msg = config.getString("XP-Message");
		// %xp% shows the same value just stored, so after a level-up it is the remainder only.
		msg = msg.replace("%xp%", Integer.toString(newExp));
		msg = msg.replace("%xpneeded%", Integer.toString(playerLevel.getNextLevelExp()));
		
		// The & codes in the configured text become chat colors here, the same as in the level-up
		// message.
		player.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
		
	}
}
