package me.jalvoto.guildera;

import java.io.Serializable;

/**
 * A guild member's name and rank (3 leader, 2 trusted, 1 member); the list is written to
 * members.guild.
 */
public class GuildMember implements Serializable {

	/**
	 * The fixed UID lets saved files load after recompiles, but renaming or retyping fields still
	 * breaks reading them.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private int rank;
	
	public GuildMember(String name, int rank) {
		this.name = name;
		this.rank = rank;
	}
	
	public String getName() {
		return name;
	}
	
	public int getRank() {
		return rank;
	}
	
	public void setRank(int rank) {
		this.rank = rank;
	}
	
}
