package com.tellania.android;

/**
 * A side game as the game lists show it: its display name, its game id and whether it is played
 * by teams.
 */
public class SideGame {

	private String _name;
	private int _id;
	private boolean _team;

	public SideGame(String name, int id, boolean team) {
		_name = name;
		_id = id;
		_team = team;
	}

	public String getName() {
		return _name;
	}

	public int getId() {
		return _id;
	}

	public boolean isTeamGame() {
		return _team;
	}
}
