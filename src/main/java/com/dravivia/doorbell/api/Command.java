package com.dravivia.doorbell.api;

/**
 * One command for the command socket: its name (the "cmd" its reply carries), the JSON text that
 * is sent, and who gets the reply.
 */
public class Command {

    private final String commandName;
    private final String payload;
    private final ResponseCallback callback;

    public Command(String commandName, String payload, ResponseCallback callback) {
        this.commandName = commandName;
        this.payload = payload;
        this.callback = callback;
    }

    public String getCommandName() {
        return commandName;
    }

    public String getPayload() {
        return payload;
    }

    public ResponseCallback getCallback() {
        return callback;
    }
}
