/*
 * A Bukkit plugin that ties ore mining to a per-player level: breaking a listed ore is cancelled
 * unless the player's level meets that ore's configured threshold, and otherwise earns XP through
 * LevelManager and, if enabled, extra ore items. Level and XP live in
 * LevelManager.playerLevelList, keyed by player UUID, while the player is online. onJoin loads
 * them from the config's "Level.<uuid>" and "XP.<uuid>" keys, the commands and event handlers read
 * and replace the entries, and onQuit or /sync writes them back. Every handler that reads an entry
 * relies on onJoin having put one in for that player first.
 */
package dev.zach.EasyMiningLevels;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin class is also its own event listener, so the handlers below are registered by
 * onEnable and not by a separate class.
 */
public class Main extends JavaPlugin implements Listener {

    /**
     * Static handle to the running plugin, assigned in onEnable, so it holds null until the plugin
     * has been enabled.
     */
    public static Main plugin;

    public void onEnable() {
        plugin = this;
        // Registering this instance is what makes the @EventHandler methods receive events;
        // without it only onCommand would ever run.
        Bukkit.getPluginManager().registerEvents(this, this);
        // Writes the bundled default config file only if none exists yet, so settings already on
        // disk are kept.
        saveDefaultConfig();
    }

    public static Main getInstance() {
        return plugin;
    }

    /**
     * Every command is routed here and matched by name; returning true on every path stops Bukkit
     * from printing the command's usage text. A player without the needed permission gets no reply
     * at all.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command");
            return true;
        }
        Player player = (Player) sender;

        if (cmd.getName().equalsIgnoreCase("setlevel") && player.hasPermission("easymininglevels.setlevel")) {
            // The pattern allows an optional minus sign and one to nine digits, so parseInt cannot
            // overflow: the largest value accepted, 999999999, is below Integer.MAX_VALUE. For
            // example "-5" passes, while "1234567890" and "abc" print the usage line.
            if (args.length < 2 || !args[1].matches("-?\\d{1,9}")) {
                player.sendMessage(ChatColor.RED + "Correct usage : '/setlevel {username} {level}");
            } else if (Bukkit.getPlayerExact(args[0]) == null) {
                player.sendMessage(ChatColor.RED + args[0] + " is not online");
            } else {
                // The lookup is repeated here; the null check above has already established that
                // the target is online.
                Player target = Bukkit.getPlayerExact(args[0]);
                int level = Integer.parseInt(args[1]);
                // The XP kept here is the player's current in-memory one.
                int exp = LevelManager.playerLevelList.get(target.getUniqueId()).getExp();
                // Only the in-memory entry changes; the config file is updated later, when the
                // target quits or runs /sync.
                LevelManager.playerLevelList.put(target.getUniqueId(), new PlayerLevel(level, exp));
            }
        }

        // Mirrors /setlevel: the same argument checks, but the second argument replaces XP and the
        // level is kept.
        if (cmd.getName().equalsIgnoreCase("setxp") && player.hasPermission("easymininglevels.setxp")) {
            if (args.length < 2 || !args[1].matches("-?\\d{1,9}")) {
                player.sendMessage(ChatColor.RED + "Correct usage : '/setxp {username} {xp}");
            } else if (Bukkit.getPlayerExact(args[0]) == null) {
                player.sendMessage(ChatColor.RED + args[0] + " is not online");
            } else {
                Player target = Bukkit.getPlayerExact(args[0]);
                // The same applies in reverse: the level kept is the current in-memory one.
                int level = LevelManager.playerLevelList.get(target.getUniqueId()).getLevel();
                int exp = Integer.parseInt(args[1]);
                // As with /setlevel, the new value reaches the config file only on quit or /sync.
                LevelManager.playerLevelList.put(target.getUniqueId(), new PlayerLevel(level, exp));
            }
        }

        // Needs no permission and always reports the sender's own entry; it takes no target
        // argument.
        if (cmd.getName().equalsIgnoreCase("level")) {
            PlayerLevel playerLevel = LevelManager.playerLevelList.get(player.getUniqueId());
            player.sendMessage(ChatColor.GREEN + "Level : " + ChatColor.LIGHT_PURPLE + playerLevel.getLevel());
            player.sendMessage(ChatColor.GREEN + "XP : " + ChatColor.LIGHT_PURPLE + playerLevel.getExp());
        }

        if (cmd.getName().equalsIgnoreCase("sync") && player.hasPermission("easymininglevels.sync")) {
            // Runs only when no arguments are given and only saves the sender's own data;
            // saveConfig writes the whole config file immediately.
            if (args.length == 0) {
                PlayerLevel playerLevel = LevelManager.playerLevelList.get(player.getUniqueId());
                getInstance().getConfig().set("Level." + player.getUniqueId(), playerLevel.getLevel());
                getInstance().getConfig().set("XP." + player.getUniqueId(), playerLevel.getExp());
                getInstance().saveConfig();
                player.sendMessage("Data synced");
            }
        }
        return true;
    }

    /**
     * The "-Ore-Level" values are compared with the player's level, not with XP. getInt returns 0
     * for a missing key, so an unset ore is open to every level from 0 up.
     * Blocks not listed return false, but onBlockBreak only calls this for the listed ores.
     */
    public boolean isValidMiningLevel(Block block, Player player) {

        PlayerLevel playerLevel = LevelManager.playerLevelList.get(player.getUniqueId());

        int level = playerLevel.getLevel();

        boolean decide = false;

        // The thresholds are read from the config on every call, so config changes apply as soon
        // as the in-memory config holds them.
        int coalLevel = getConfig().getInt("Coal-Ore-Level");
        int ironLevel = getConfig().getInt("Iron-Ore-Level");
        int redstoneLevel = getConfig().getInt("Redstone-Ore-Level");
        int goldLevel = getConfig().getInt("Gold-Ore-Level");
        int lapisLevel  = getConfig().getInt("Lapis-Ore-Level");
        int diamondLevel = getConfig().getInt("Diamond-Ore-Level");
        int emeraldLevel = getConfig().getInt("Emerald-Ore-Level");

        // Worked example: with Diamond-Ore-Level set to 10, a level 9 player gets false for
        // DIAMOND_ORE and a level 10 player gets true.
        switch (block.getType()) {
            case GOLD_ORE:
                if (level >= goldLevel) {
                    decide = true;
                }
                break;
            case IRON_ORE:
                if (level >= ironLevel) {
                    decide = true;
                }
                break;
            case COAL_ORE:
                if (level >= coalLevel) {
                    decide = true;
                }
                break;
            case LAPIS_ORE:
                if (level >= lapisLevel) {
                    decide = true;
                }
                break;
            case DIAMOND_ORE:
                if (level >= diamondLevel) {
                    decide = true;
                }
                break;
            case REDSTONE_ORE:
                if (level >= redstoneLevel) {
                    decide = true;
                }
                break;
            // The lit form of redstone ore uses the same Redstone-Ore-Level threshold as the unlit
            // form, so a player cannot get round the check by mining the ore while it is lit.
            case GLOWING_REDSTONE_ORE:
                if (level >= redstoneLevel) {
                    decide = true;
                }
                break;
            case EMERALD_ORE:
                if (level >= emeraldLevel) {
                    decide = true;
                }
                break;
            default:
                decide = false;
                break;
        }

        return decide;
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Player player = event.getPlayer();

        // Read once per break and shared by whichever ore branch matches.
        boolean bonusOres = getConfig().getBoolean("Bonus-Ores");

        if (block.getType().equals(Material.COAL_ORE)) {

            if (isValidMiningLevel(block, player)) {

                // LevelManager works out the XP for this block and player, and grantPlayerExp
                // applies it; that happens only after the level check has passed.
                int blockExp = LevelManager.getExpFromBlock(block, player);
                LevelManager.grantPlayerExp(player, blockExp);

                if (bonusOres) {

                    // Math.random() lies in [0, 1), so times 10 and cast to int gives 0 to 9, and
                    // adding 1 gives 1 to 10, each equally likely.
                    int dropdecide = (int) (Math.random() * 10) + 1;

                    // Values 1 to 4 give one extra ore (40%), 5 to 7 give two (30%), and 8 to 10
                    // give three (30%). The items go straight into the inventory as ore blocks,
                    // and the break itself is not cancelled.
                    if (dropdecide < 5 && dropdecide >= 1) {
                        player.getInventory().addItem(new ItemStack(Material.COAL_ORE, 1));
                    } else if (dropdecide < 8 && dropdecide >= 5) {
                        player.getInventory().addItem(new ItemStack(Material.COAL_ORE, 2));
                    } else if (dropdecide <= 10 && dropdecide >= 8) {
                        player.getInventory().addItem(new ItemStack(Material.COAL_ORE, 3));
                    }
                }
            } else {
                // Cancelling leaves the block in place, so no drop happens and no XP is granted.
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "You are not a high enough level to mine this ore!");
            }
        }

        else if (block.getType().equals(Material.IRON_ORE)) {

            if (isValidMiningLevel(block, player)) {
                int blockExp = LevelManager.getExpFromBlock(block, player);
                LevelManager.grantPlayerExp(player, blockExp);

                if (bonusOres) {

                    int dropdecide = (int) (Math.random() * 10) + 1;

                    if (dropdecide < 5 && dropdecide >= 1) {
                        player.getInventory().addItem(new ItemStack(Material.IRON_ORE, 1));
                    } else if (dropdecide < 8 && dropdecide >= 5) {
                        player.getInventory().addItem(new ItemStack(Material.IRON_ORE, 2));
                    } else if (dropdecide <= 10 && dropdecide >= 8) {
                        player.getInventory().addItem(new ItemStack(Material.IRON_ORE, 3));
                    }
                }

            }

            else {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "You are not a high enough level to mine this ore!");
            }

        } else if (block.getType().equals(Material.REDSTONE_ORE) || block.getType().equals(Material.GLOWING_REDSTONE_ORE)) {

            if (isValidMiningLevel(block, player)) {

                int blockExp = LevelManager.getExpFromBlock(block, player);
                LevelManager.grantPlayerExp(player, blockExp);

                if (bonusOres) {

                    int dropdecide = (int) (Math.random() * 10) + 1;

                    if (dropdecide < 5 && dropdecide >= 1) {
                        // The bonus table here is the same 40/30/30 split of one, two or three
                        // items as in the coal branch.
                        player.getInventory().addItem(new ItemStack(Material.REDSTONE_ORE, 1));
                    } else if (dropdecide < 8 && dropdecide >= 5) {
                        player.getInventory().addItem(new ItemStack(Material.REDSTONE_ORE, 2));
                    } else if (dropdecide <= 10 && dropdecide >= 8) {
                        player.getInventory().addItem(new ItemStack(Material.REDSTONE_ORE, 3));
                    }
                }
            }
            else {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "You are not a high enough level to mine this ore!");
            }

        } else if (block.getType().equals(Material.GOLD_ORE)) {

            if (isValidMiningLevel(block, player)) {
                int blockExp = LevelManager.getExpFromBlock(block, player);
                LevelManager.grantPlayerExp(player, blockExp);

                if (bonusOres) {

                    int dropdecide = (int) (Math.random() * 10) + 1;

                    if (dropdecide < 5 && dropdecide >= 1) {
                        player.getInventory().addItem(new ItemStack(Material.GOLD_ORE, 1));
                    } else if (dropdecide < 8 && dropdecide >= 5) {
                        player.getInventory().addItem(new ItemStack(Material.GOLD_ORE, 2));
                    } else if (dropdecide <= 10 && dropdecide >= 8) {
                        player.getInventory().addItem(new ItemStack(Material.GOLD_ORE, 3));
                    }
                }
            } else {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "You are not a high enough level to mine this ore!");
            }
        } else if (block.getType().equals(Material.LAPIS_ORE)) {

            if (isValidMiningLevel(block, player)) {
                int blockExp = LevelManager.getExpFromBlock(block, player);
                LevelManager.grantPlayerExp(player, blockExp);

                if (bonusOres) {
                    int dropdecide = (int) (Math.random() * 10) + 1;

                    if (dropdecide < 5 && dropdecide >= 1) {
                        player.getInventory().addItem(new ItemStack(Material.LAPIS_ORE, 1));
                    } else if (dropdecide < 8 && dropdecide >= 5) {
                        player.getInventory().addItem(new ItemStack(Material.LAPIS_ORE, 2));
                    } else if (dropdecide <= 10 && dropdecide >= 8) {
                        player.getInventory().addItem(new ItemStack(Material.LAPIS_ORE, 3));
                    }

                }

            } else {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "You are not a high enough level to mine this ore!");
            }
        } else if (block.getType().equals(Material.DIAMOND_ORE)) {

            if (isValidMiningLevel(block, player)) {
                int blockExp = LevelManager.getExpFromBlock(block, player);
                LevelManager.grantPlayerExp(player, blockExp);

                if (bonusOres) {
                    int dropdecide = (int) (Math.random() * 10) + 1;

                    if (dropdecide < 5 && dropdecide >= 1) {
                        player.getInventory().addItem(new ItemStack(Material.DIAMOND_ORE, 1));
                    } else if (dropdecide < 8 && dropdecide >= 5) {
                        player.getInventory().addItem(new ItemStack(Material.DIAMOND_ORE, 2));
                    } else if (dropdecide <= 10 && dropdecide >= 8) {
                        player.getInventory().addItem(new ItemStack(Material.DIAMOND_ORE, 3));
                    }

                }

            } else {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "You are not a high enough level to mine this ore!");
            }
        } else if (block.getType().equals(Material.EMERALD_ORE)) {

            if (isValidMiningLevel(block, player)) {
                int blockExp = LevelManager.getExpFromBlock(block, player);
                LevelManager.grantPlayerExp(player, blockExp);

                if (bonusOres) {
                    int dropdecide = (int) (Math.random() * 10) + 1;

                    if (dropdecide < 5 && dropdecide >= 1) {
                        player.getInventory().addItem(new ItemStack(Material.EMERALD_ORE, 1));
                    } else if (dropdecide < 8 && dropdecide >= 5) {
                        player.getInventory().addItem(new ItemStack(Material.EMERALD_ORE, 2));
                    } else if (dropdecide <= 10 && dropdecide >= 8) {
                        player.getInventory().addItem(new ItemStack(Material.EMERALD_ORE, 3));
                    }

                }

            } else {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "You are not a high enough level to mine this ore!");
            }
        }
    }

    /**
     * Creates the in-memory entry that the commands, block breaks and chat formatting all read, so
     * it has to run before them for each player.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // hasPlayedBefore reflects the server's own player data, not this config. A first-time
        // player is seeded with level 0 and 0 XP, and the config is saved right away.
        if (!player.hasPlayedBefore()) {
            LevelManager.playerLevelList.put(player.getUniqueId(), new PlayerLevel(0, 0));
            getInstance().getConfig().set("Level." + player.getUniqueId(), 0);
            getInstance().getConfig().set("XP." + player.getUniqueId(), 0);
            getInstance().saveConfig();
        } else {
            // For a returning player with no stored keys, getInt returns 0, so they start at level
            // 0 with 0 XP, the same as a new player.
            int level = getInstance().getConfig().getInt("Level." + player.getUniqueId());
            int exp = getInstance().getConfig().getInt("XP." + player.getUniqueId());
            LevelManager.playerLevelList.put(player.getUniqueId(), new PlayerLevel(level, exp));
            
        }

    }
    
    /**
     * Writes the entry back to the config, saves it, and then drops it from the map, so the map
     * only holds players who are online.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        PlayerLevel playerLevel = LevelManager.playerLevelList.get(player.getUniqueId());
        getInstance().getConfig().set("Level." + player.getUniqueId(), playerLevel.getLevel());
        
        getInstance().getConfig().set("XP." + player.getUniqueId(), playerLevel.getExp());
        getInstance().saveConfig();
        // Removal comes after the save, so the data written is the last in-memory state.
        LevelManager.playerLevelList.remove(player.getUniqueId());
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player player = e.getPlayer();

        PlayerLevel playerLevel = LevelManager.playerLevelList.get(player.getUniqueId());

        int lvl = playerLevel.getLevel();

        // When Chat-Messages is false, the event's format is left unchanged and no level is shown.
        boolean chatMessageToggle = getConfig().getBoolean("Chat-Messages");

        if (chatMessageToggle) {

            // Format 1 uses yellow and green brackets. Formats 2 and higher all produce the same
            // red and aqua layout. A value of 0 or below matches no branch, so the format is left
            // unchanged.
            int chatMessageFormat = getConfig().getInt("Message-Format");

            // The Admin tag needs both this config flag and the adminmessage permission; if either
            // is missing, the plain branch is used.
            boolean chatMessageAdminPermission = getConfig().getBoolean("Message-Admin-Permission");

            // The message goes in as the %2$s format argument so that '%' in chat text is not parsed as a format
            if (chatMessageAdminPermission && player.hasPermission("easymininglevels.adminmessage")) {

                if (chatMessageFormat == 1) {
                    // The player name is concatenated straight into the format string, so the
                    // level and name are fixed when the format is set.
                    e.setFormat(ChatColor.RED + "[" + ChatColor.GOLD + "Admin" + ChatColor.RED + "] " + ChatColor.YELLOW + "[" + ChatColor.GREEN + lvl + ChatColor.YELLOW + "]" + ChatColor.GREEN + " " + player.getName() + ChatColor.GOLD + " : " + "%2$s");
                } else if (chatMessageFormat == 2) {
                    e.setFormat(ChatColor.RED + "[" + ChatColor.GOLD + "Admin" + ChatColor.RED + "] " + ChatColor.RED + "[" + ChatColor.AQUA + lvl + ChatColor.RED + "]" + ChatColor.RED + " " + player.getName() + ChatColor.GOLD + " : " + "%2$s");
                } else if (chatMessageFormat >= 3) {
                    e.setFormat(ChatColor.RED + "[" + ChatColor.GOLD + "Admin" + ChatColor.RED + "] " + ChatColor.RED + "[" + ChatColor.AQUA + lvl + ChatColor.RED + "]" + ChatColor.RED + " " + player.getName() + ChatColor.GOLD + " : " + "%2$s");
                }

            } else {
                if (chatMessageFormat == 1) {
                    // Unlike the admin versions, the plain formats reset the colour before the
                    // separator, so the separator and message use the default colour.
                    e.setFormat(ChatColor.YELLOW + "[" + ChatColor.GREEN + lvl + ChatColor.YELLOW + "]" + ChatColor.GREEN + " " + player.getName() + ChatColor.RESET + " : " + "%2$s");
                } else if (chatMessageFormat == 2) {
                    e.setFormat(ChatColor.RED + "[" + ChatColor.AQUA + lvl + ChatColor.RED + "]" + ChatColor.RED + " " + player.getName() + ChatColor.RESET + " : " + "%2$s");
                } else if (chatMessageFormat >= 3) {
                    e.setFormat(ChatColor.RED + "[" + ChatColor.AQUA + lvl + ChatColor.RED + "]" + ChatColor.RED + " " + player.getName() + ChatColor.RESET + " : " + "%2$s");
                }
            }
        }

    }

}
