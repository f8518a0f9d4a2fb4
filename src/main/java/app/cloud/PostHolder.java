/*
 * Pairs a Friend with a PostRecord. toRecord builds a PostEntry from the Friend's fields alone and
 * returns null when no Friend is set.
 */
package app.cloud;

public class PostHolder {

    public Friend post;
    public PostRecord data;

    public PostHolder(Friend post, PostRecord data) {
        this.post = post;
        this.data = data;
    }

    public PostEntry toRecord() {
        if(this.post == null) return null;
        return new PostEntry(this.post.id,this.post.name,this.post.imageUrl,this.post.country,this.post.score,this.post.level, this.post.scoreGain());
    }
}
