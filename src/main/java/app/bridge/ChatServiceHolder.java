/*
 * Holds one ChatForegroundService reference, fixed at construction and never reassigned.
 */
package app.bridge;

import com.obdalio.urbanfriendshipstory.ChatForegroundService;

public final class ChatServiceHolder {

    public final ChatForegroundService service;

    public ChatServiceHolder(ChatForegroundService service) {
        this.service = service;
    }

}
