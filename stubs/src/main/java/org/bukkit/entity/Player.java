// Stand-in for the Bukkit API, used to run the plug-in here; not the real server.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Player implements HumanEntity {

    private final UUID uniqueId = UUID.randomUUID();
    private final Set<String> permissions = new HashSet<>();
    /** What the player was sent and the stand-in server has not printed yet. */
    private final List<String> messages = new ArrayList<>();

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean hasPermission(String name) {
        return permissions.contains(name);
    }

    public void addPermission(String name) {
        permissions.add(name);
    }

    public void sendMessage(String message) {
        messages.add(message);
    }

    public List<String> takeMessages() {
        List<String> taken = new ArrayList<>(messages);
        messages.clear();
        return taken;
    }
}
