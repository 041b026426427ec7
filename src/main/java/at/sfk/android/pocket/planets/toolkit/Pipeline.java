package at.sfk.android.pocket.planets.toolkit;

import at.sfk.android.pocket.planets.objects.CelestialBody;

/**
 * Basic ring buffer pipeline of celestial bodies.
 */
public class Pipeline {
    /**
     * A ring buffer of 20 slots. One slot always stays empty so that equal indices mean empty,
     * leaving 19 usable.
     */
    protected CelestialBody[] creationQueue;
    // producer index
    protected int pIndex;
    // dump index
    protected int dIndex;

    public Pipeline() {
        this.pIndex = 0;
        this.dIndex = 0;
        this.creationQueue = new CelestialBody[20];
    }

    /**
     * Add item to pipeline.
     *
     * @param item to add.
     * @return true if size increased within a successful operation.
     */
    public boolean pump(CelestialBody item) {
        boolean result = false;

        // All index access locks on the array, whose reference never changes after construction.
        synchronized (this.creationQueue) {
            // Refuses a new item once 19 are queued; a full buffer would make pIndex equal dIndex
            // and look empty.
            result = (this.unsyncedLength() < this.creationQueue.length - 1);

            if (result) {
                this.creationQueue[pIndex] = item;
                ++pIndex;

                if (pIndex >= this.creationQueue.length) {
                    pIndex = 0;
                }
            }

            return result;
        }
    }

    /**
     * Dump the next item.
     *
     * @return Null if empty, otherwise the requested item.
     */
    public CelestialBody dump() {
        CelestialBody result = null;

        synchronized (this.creationQueue) {
            if (pIndex != dIndex) {
                // dequeue element
                result = this.creationQueue[dIndex];

                // update dump pointer
                ++dIndex;
                if (dIndex >= this.creationQueue.length) {
                    dIndex = 0;
                }
            }

            return result;
        }
    }

    /**
     * @return actual length of the pipeline.
     */
    public int length() {
        int result = 0;

        synchronized (this.creationQueue) {
            result = unsyncedLength();
        }

        return result;
    }

    /**
     * Assumes that the calling method is synced.
     *
     * @return actual length based on the pipeline (*pIndex*, *dIndex*).
     */
    private int unsyncedLength() {
        int result = pIndex - dIndex;

        // correction needed if the producer index wrapped around
        // - internally synced by caller
        if (pIndex < dIndex) {
            // After wrapping, pIndex 2 and dIndex 18 give 2 - 18 + 20 = 4 items.
            result += this.creationQueue.length;
        }

        return result;
    }

    /**
     * @return true if the pipeline has drainable objects.
     */
    public boolean hasElements() {
        boolean result = false;

        synchronized (this.creationQueue) {
            result = (pIndex != dIndex);
        }

        return result;
    }
}
