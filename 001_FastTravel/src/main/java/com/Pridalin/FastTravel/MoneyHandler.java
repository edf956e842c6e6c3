/*
 * Wraps the Vault economy: every method looks up the registered Economy provider at call time, so
 * one registered later is still found. With no provider, charge does nothing, hasEnough returns
 * true and getReadable returns null.
 */
package com.Pridalin.FastTravel;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class MoneyHandler {
	
	private Economy getEco() {
		RegisteredServiceProvider<Economy> economyProvider =  Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
		if(economyProvider != null) 
			return economyProvider.getProvider();
		return null;
	}
	
	public void charge(Player player, double amount) {
		Economy e = this.getEco();
		if(e == null)
			return;
		// Withdraws from the player's own balance, the account hasEnough checks.
		e.withdrawPlayer(player.getName(), amount);		
	}
	
	public boolean hasEnough(Player player, double amount) {
		Economy e = this.getEco();
		if(e == null)
			return true;
		// Checks the same account by player name that charge withdraws from.
		return e.has(player.getName(), amount);
	}
	
	public String getReadable(double amount) {
		Economy e = this.getEco();
		if(e == null)
			return null;
		return e.format(amount);
	} 
}
