// Stand-in for the EaseMob chat demo's com.easemob.chatuidemo.DemoHXSDKHelper (the chat SDK and
// its demo are not served): the application's chat helper with its settings model and the
// contact list it keeps.
package com.easemob.chatuidemo;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.chatuidemo.domain.User;

import java.util.Map;

public class DemoHXSDKHelper extends HXSDKHelper {

    private Map<String, User> contactList;

    @Override
    protected HXSDKModel createModel() {
        return new DemoHXSDKModel(appContext);
    }

    public Map<String, User> getContactList() {
        return contactList;
    }

    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }
}
