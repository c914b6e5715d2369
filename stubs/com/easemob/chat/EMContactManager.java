// Stand-in for the EaseMob chat SDK's com.easemob.chat.EMContactManager (the SDK is not served):
// friend requests travel as contact invitations; each one sent is recorded, and a test
// delivers an incoming one with getContactListener().onContactInvited(from, reason).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMContactManager {

    private static final EMContactManager instance = new EMContactManager();

    private final List<String[]> sentInvitations = new CopyOnWriteArrayList<String[]>();
    private volatile EMContactListener contactListener;

    public static EMContactManager getInstance() {
        return instance;
    }

    public void addContact(String toJid, String reason) throws EaseMobException {
        if (EMChatManager.getInstance().getCurrentUser() == null) {
            throw new EaseMobException("not logged in");
        }
        sentInvitations.add(new String[] { toJid, reason });
    }

    /**
     * Every invitation sent so far, in order, each as {toJid, reason}.
     */
    public List<String[]> getSentInvitations() {
        return sentInvitations;
    }

    public void setContactListener(EMContactListener listener) {
        contactListener = listener;
    }

    public EMContactListener getContactListener() {
        return contactListener;
    }
}
