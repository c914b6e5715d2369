// Stand-in for the EaseMob chat demo's contact entry com.easemob.chatuidemo.domain.User (the chat
// SDK and its demo are not served); the app only names the type in its contact-list map.
package com.easemob.chatuidemo.domain;

public class User {
}
