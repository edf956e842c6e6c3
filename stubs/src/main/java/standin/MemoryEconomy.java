package standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

/**
 * Stand-in for an economy plug-in behind Vault: balances in memory, 0 until the session's
 * "money NAME AMOUNT" line sets one.
 */
public class MemoryEconomy implements Economy {
	private final Map<String, Double> balances = new HashMap<String, Double>();

	public void set(String name, double amount) {
		balances.put(name, amount);
	}

	private double balance(String name) {
		Double b = balances.get(name);
		return b == null ? 0 : b;
	}

	public boolean has(String name, double amount) {
		return balance(name) >= amount;
	}

	public void withdrawPlayer(String name, double amount) {
		balances.put(name, balance(name) - amount);
	}

	public String format(double amount) {
		return String.format(Locale.ROOT, "%.2f", amount);
	}
}
