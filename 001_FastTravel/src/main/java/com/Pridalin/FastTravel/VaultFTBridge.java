/*
 * Guards MoneyHandler calls until init creates it; before that, charge does nothing and hasEnough
 * returns true, letting travel proceed.
 */
package com.Pridalin.FastTravel;

import org.bukkit.entity.Player;

public class VaultFTBridge {
	MoneyHandler hr = null;
	public void init() {
		this.hr = new MoneyHandler();
	}
	
	public void charge(Player player, double amount) {
		if(hr != null)
			hr.charge(player, amount);
	}
	
	public boolean hasEnough(Player player, double amount) {
		if(hr != null)
			return hr.hasEnough(player, amount);
		return true;
	}
	public String getReadable(double amount) {
		return hr.getReadable(amount);
	}
}
