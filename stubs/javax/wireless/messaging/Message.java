// Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: the members the app calls.
package javax.wireless.messaging;

public interface Message {
}
