// Stand-in for Brigadier's dispatcher: walks the literal words and runs the last node's command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public Map<String, LiteralArgumentBuilder<S>> roots() { return roots; }

    /**
     * A second root with the same literal replaces the first here, while Brigadier merges its
     * children into the existing node.
     */
    public void register(LiteralArgumentBuilder<S> command) { roots.put(command.literal, command); }

    /**
     * Takes no source, matches literal words only (split on any whitespace) and throws
     * IllegalArgumentException. Brigadier's execute also takes a source, parses arguments and
     * throws CommandSyntaxException.
     */
    public int execute(String input) {
        Map<String, LiteralArgumentBuilder<S>> level = roots;
        LiteralArgumentBuilder<S> node = null;
        for (String word : input.trim().split("\\s+")) {
            node = level.get(word);
            if (node == null) throw new IllegalArgumentException("Unknown or incomplete command: " + input);
            level = node.children;
        }
        if (node == null || node.command == null) throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>());
    }
}
