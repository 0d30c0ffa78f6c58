package arc.remgem.pers.subscribe;

import arc.persistence.IPersistenceService;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * manages the subscription jobs
 */
public class SubscriptionJobManager {

    /**
     * Jobs in insertion order. A new job is only appended when findJob finds no match, so lookups
     * always return the first matching job.
     */
    private final List jobList;

    /** Constructor */
    public SubscriptionJobManager() {
        jobList = new ArrayList();
    }

    /**
     * Adds the new SubscriptionItem to the job for its namespace and key. If no
     * such job exists yet, a new one is created.
     * 
     * @param subscrItem
     *            new SubscriptionItem to save under its key
     */
    public void addSubscriptionItem(SubscriptionItem subscrItem) {

        // The type only matters when a new job is created below; an existing job keeps the type it
        // was created with.
        int type = getType(subscrItem);

        SubscriptionJob job = findJob(subscrItem);

        if (job == null) {
            job = new SubscriptionJob(subscrItem.getNamespace(), subscrItem.getKey(), type);
            jobList.add(job);
        }

        // item not yet known to the job
        if (!job.contains(subscrItem)) {
            job.addItem(subscrItem);
        }
    }

    /**
     * Looks for a job for the specified item
     * 
     * @param subscrItem SubscriptionItem to look for
     *
     * @return found SubscriptionJob or <code>null</code>
     */
    public SubscriptionJob findJob(SubscriptionItem subscrItem) {

        for (int i = 0; i < jobList.size(); i++) {

            SubscriptionJob job = (SubscriptionJob) (jobList.get(i));
            if (job.matches(subscrItem)) {
                return job;
            }
        }

        return null;
    }

    /**
     * Get the datatype for the item
     * 
     * @param subscrItem item to get the datatype for
     * 
     * @return type of item (0 = int, 1 = string, 2 = blob, 3 = system)
     */
    private int getType(SubscriptionItem subscrItem) {

        // Checked in the order string, integer, system, and anything else counts as blob (2). An
        // item reporting more than one kind gets the first in this order.
        int type = SubscriptionJob.TYPE_BLOB;

        if (subscrItem.isStringSubscription()) {
            type = SubscriptionJob.TYPE_STRING;
        }
        else if (subscrItem.isIntegerSubscription()) {
            type = SubscriptionJob.TYPE_INTEGER;
        }
        else if (subscrItem.isSystemSubscription()) {
            type = SubscriptionJob.TYPE_SYSTEM;
        }

        return type;
    }

    /**
     * Subscribes the SubscriptionPersistenceCallback of the provided job to the
     * persistence service. The subscription is only done for the first
     * connected session.
     * 
     * @param id job ID
     * @param job
     *            SubscriptionJob
     * @param sessionId id of HTTP session to subscribe
     */
    public void subscribeJob(String id, SubscriptionJob job, String sessionId) {

        SubscriptionPersistenceCallback persistenceCallback = job.getPersistenceCallback();

        final IPersistenceService persistenceService =
            PersistenceManager.getInstance().getPersistenceService();

        if (persistenceService != null) {
            // The count is raised for every session, but only the change to exactly 1 starts a
            // subscription; later sessions just add to the count. If the service is missing, the
            // count is left unchanged.
            int connectedSessions = job.addSessionID(sessionId);
            if (connectedSessions == 1) {

                // Subscribing runs on its own thread so the caller does not wait on the
                // persistence service. The active ID and subscribed flag are set only after
                // subscribe returns. The thread subscribes only while a session is still
                // connected and no earlier thread has subscribed the job, and unsubscribeJob
                // waits for it on the job.
                Thread th = new Thread("GEM#subscribe-Thread") {

                    public void run() {
                        synchronized (job) {
                            if (job.isSubscribed() || job.getSessionCount() == 0) {
                                return;
                            }
                            persistenceService.subscribe(persistenceCallback);

                            job.setActiveID(id);
                            job.setSubscribed(true);
                        }
                        Log.log("SubscriptionJobManager::subscribed: " + job + ". Connected session: "
                            + connectedSessions);
                    }
                };
                th.start();
            }
        }
        else {
            Log.logError("IPersistenceService not available!");
        }
    }

    /**
     * Subscribes all Jobs that have the specified subscription id.
     * 
     * @param id subscription id
     * @param sessionId id of HTTP session to subscribe
     * 
     */
    public void openJobs(String id, String sessionId) {

        for (int i = 0; i < jobList.size(); i++) {

            SubscriptionJob job = (SubscriptionJob) (jobList.get(i));

            if (job.hasSubscriptionId(id)) {
                // System jobs never register a callback or count sessions; only their flag is
                // switched.
                if (job.isSystemJob()) {
                    // mark system job as subscribed
                    job.setSubscribed(true);
                }
                else {
                    subscribeJob(id, job, sessionId);
                }
            }
        }
    }

    /**
     * Unsubscribes the specified session from all subscribed Jobs.
     * 
     * @param activeSessionId id of HTTP session to close
     */
    public void closeJobs(String activeSessionId) {

        for (int i = 0; i < jobList.size(); i++) {

            SubscriptionJob job = (SubscriptionJob) (jobList.get(i));

            // A job whose subscribe thread has not run yet already counts its sessions.
            if (job.isSubscribed() || job.getSessionCount() > 0) {

                // With no session count, any closing session clears a system job's flag.
                if (job.isSystemJob()) {
                    // ignore system job and set subscription to false
                    job.setSubscribed(false);
                }
                else {
                    unsubscribeJob(job, activeSessionId);
                }
            }
        }
    }

    /**
     * Unsubscribe the specified session from the job. Once no session is
     * connected anymore, the PersistenceCallback will be removed from the
     * IPersistenceService.
     * 
     * @param job
     *            SubscriptionJob
     * @param sessionId id of HTTP session to unsubscribe
     */
    private void unsubscribeJob(SubscriptionJob job, String sessionId) {

        SubscriptionPersistenceCallback persistenceCallback = job.getPersistenceCallback();

        final IPersistenceService persistenceService =
            PersistenceManager.getInstance().getPersistenceService();

        if (persistenceService != null) {
            // The callback stays registered while other sessions remain; only the last session
            // leaving removes it and clears the job.
            int connectedSessions = job.removeSessionID(sessionId);
            if (connectedSessions == 0) {
                synchronized (job) {
                    persistenceService.unsubscribe(persistenceCallback);
                    job.clearSubscription();
                }
                Log.log("SubscriptionJobManager::unsubscribed: " + job);
            }
            else {
                Log.log("SubscriptionJobManager::unsubscribed: Skip unsubscribe, "
                    + connectedSessions + " session(s) still connected for [" + job + "]");
            }
        }
        else {
            Log.logError("IPersistenceService not available!");
        }
    }
}
