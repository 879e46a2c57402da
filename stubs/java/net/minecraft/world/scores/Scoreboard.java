// Stand-in for Minecraft 1.20.1 (not the real game): teams and their members (by scoreboard name).
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Team> teams = new HashMap<>();
    private final Map<String, Team> teamByMember = new HashMap<>();

    public Team addPlayerTeam(String name) {
        // Returns the existing team for a taken name, where Minecraft throws.
        return teams.computeIfAbsent(name, ignored -> new Team());
    }

    public void addPlayerToTeam(String member, Team team) {
        teamByMember.put(member, team);
    }

    public Team getPlayersTeam(String member) {
        return teamByMember.get(member);
    }

    /** removePlayerFromTeam */
    public boolean m_83495_(String member) {
        return teamByMember.remove(member) != null;
    }
}
