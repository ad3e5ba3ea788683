// Stand-in for Minecraft 1.20.1's MinecraftServer (SRG names): its task queue and resource manager.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.server.packs.resources.ResourceManager;

public class MinecraftServer {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final ResourceManager resourceManager;

    public MinecraftServer(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** Queues the task; it runs after the current tick, not inside the event that queued it. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** getResourceManager */
    public ResourceManager m_177941_() {
        return resourceManager;
    }

    /** Stand-in only: runs the queued tasks, and those that they queue, in order. */
    protected void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
