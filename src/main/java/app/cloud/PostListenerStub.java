package app.cloud;

/**
 * Keeps the store reference and declares no methods of its own.
 */
public class PostListenerStub implements d.f.c.n.a {
    public final CloudRecordStore store;

    public PostListenerStub(CloudRecordStore cloudRecordStore) {
        this.store = cloudRecordStore;
    }
}
