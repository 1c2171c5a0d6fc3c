/*
 * Moves messages from the manager's pending send list into its blocking send queue on a worker
 * thread. Producers call addMessageItem or addMessageItems, which append under the task's lock and
 * wake run. run waits while the list is empty, then transfers every message in order and clears
 * the list, repeating until the thread is interrupted.
 */
package cn.com.belterix.clover.chat;

import cn.com.belterix.clover.service.xmpp.XmppMsg;

import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class PutMessageTask implements Runnable {
    private MessageManager<XmppMsg> manager;
    private List<XmppMsg> sendList;
    private final static String TAG = "PutMessageTask";

    public PutMessageTask(MessageManager<XmppMsg> manager) {
        this.manager = manager;
        this.sendList = manager.getSendMsgList();
    }

    public synchronized void addMessageItem(XmppMsg item) {
        sendList.add(item);
        notifyAll();
    }

    public synchronized void addMessageItems(List<XmppMsg> items) {
        sendList.addAll(items);
        notifyAll();
    }

    @Override
    public void run() {
        try {
            while (!Thread.interrupted()) {
                synchronized (this) {
                    // An if is enough here: after a wake with nothing added, the for loop does
                    // nothing and the outer loop waits again.
                    if (sendList.size() == 0)
                        wait();
                    for (XmppMsg item : sendList) {
                        // put can block on a full queue while this lock is held, which also blocks
                        // any caller that is adding messages.
                        manager.getSendMsgQueue().put(item);
                    }
                    sendList.clear();
                }
            }
        } catch (InterruptedException e) {
            LogUtils.d("PutMessageTask is interrupted");
        }
    }

}
