package net.milkbowl.vault.economy;

/**
 * Stand-in for Vault's economy service: accounts by name.
 */
public interface Economy {
	boolean has(String name, double amount);

	/**
	 * Returns nothing here, while Vault's withdrawPlayer returns an EconomyResponse.
	 */
	void withdrawPlayer(String name, double amount);

	String format(double amount);
}
