package app.cloud;

import android.util.Log;

import app.statistics.SimpleDate;
import app.statistics.TimeStamp;
import d.f.a.b.k.d_2;
import d.f.a.b.k.e_2;
import d.f.c.n.b_2;
import d.f.c.n.c_2;
import d.f.c.n.q;
import d.f.c.p.f_2;
import d.f.c.p.k;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Turns each snapshot child into a Friend and merges in existing friends not yet listed. It keeps
 * the top entries by two orderings and writes them, with the month and fixed point values, as one
 * document under "rank"/"rank".
 */
public class RankSyncListener implements q  {
    public final CloudRecordStore store;
    public final ArrayList<Friend> existing;
    public final ArrayList<Friend> items;
    public final boolean merge;

    public RankSyncListener(CloudRecordStore store, ArrayList<Friend> existing, ArrayList<Friend> items, boolean merge) {
        this.store = store;
        this.existing = existing;
        this.items = items;
        this.merge = merge;
    }

    /**
     * Failure path: uploadSettings gets null instead of a time, as on every failure path here.
     * done and loading are reset so the caller stops waiting.
     */
    @Override
    public void a(c_2 cVar) {
        store.uploadSettings(false, null);
        store.done = true;
        store.loading = false;
        Log.w("DB", "loadPost:onCancelled", cVar.b());
    }

    @Override
    public void b(b_2 bVar) {
        // loading stays true until a write callback or the else branch below clears it.
        store.loading = true;

        if(bVar.d() != null) {
            for (b_2 child : bVar.b()) {

                String id = child.c();
                // Defaults for absent fields: j true, p 0, n/i/c null, e 0.
                boolean j = true;
                int p = 0;
                boolean noScore = false;
                String n=null;
                String i=null;
                String c=null;
                int e = 0;
                int monthScore = 0;

                if (child.e("j")) {
                    j = (boolean) child.a("j").d();
                }

                if (child.e("p")) {
                    p = ((Long) child.a("p").d()).intValue();
                }

                // A p below 1 (absent, zero or negative) marks the child as having no score.
                if (p < 1) noScore = true;

                if (child.e("n")) {
                    n = (String) child.a("n").d();
                }

                if (child.e("i")) {
                    i = (String) child.a("i").d();
                }

                if (child.e("c")) {
                    c = (String) child.a("c").d();
                }

                if (child.e("e")) {
                    e = ((Long) child.a("e").d()).intValue();
                }

                // Monthly values are stored under the month number as text, e.g. month 3 is read
                // from child key "3".
                String month = String.valueOf(SimpleDate.today().month);
                if (child.e(month)) {
                    monthScore = ((Long) child.a(month).d()).intValue();

                    // A child with no score but a current-month value is not added to items. It
                    // only sets baseScore on the existing friend with the same id, if there is
                    // one.
                    if(noScore) {
                        for(Friend exists : existing) {
                            if(exists.id.equals(id)) {
                                exists.baseScore = monthScore;
                                break;
                            }
                        }
                        continue;
                    }
                } else {
                    // -1 records that the child had no current-month value.
                    monthScore = -1;
                }

                items.add(new Friend(id, n, i, c, null, p, e, j, true, monthScore));

            }

            // Existing friends are merged, and anything is written, only when the snapshot yielded
            // at least one entry.
            if(items.size() > 0) {

                // Only existing friends whose id is not yet in items are appended, so a friend
                // from the snapshot wins over the existing copy.
                if(existing!=null && existing.size()>0) {
                    for(Friend exists : existing) {
                        boolean added = false;
                        for (Friend item : items) {
                            if (item.id.equals(exists.id)) {
                                added = true;
                                break;
                            }
                        }
                        if(!added) {
                            items.add(exists);
                        }
                    }
                }

                // With merge every entry is pushed. Otherwise only entries whose scoreGain() is
                // negative are pushed, with true.
                if(merge) {
                    CloudRecordStore.pushRecords(store, items, false);
                } else {
                    ArrayList<Friend> missing = new ArrayList<>();
                    for (Friend post : items) {
                        if (post.scoreGain() < 0) {
                            missing.add(post);
                        }
                    }
                    if (missing.size() > 0) {
                        CloudRecordStore.pushRecords(store, missing, true);
                    }
                }

                k db = k.b();

                Map<String, Object> noteUpdates = new HashMap<>();

                // Two separate copies so each can be sorted on its own, and so clearing items
                // below leaves them intact.
                ArrayList<Friend> scoreList = new ArrayList<>(items);
                ArrayList<Friend> baseList = new ArrayList<>(items);

                Collections.sort(scoreList, Friend.byScore);
                Collections.sort(baseList, Friend.byBaseScore);

                items.clear();
                // At most 1000 entries are kept by each ordering. items becomes topList plus those
                // of topBase not already in it by id, so 1200 entries give between 1000 and 2000.
                final List<Friend> topList = scoreList.subList(0, Math.min(1000, scoreList.size()));
                final List<Friend> topBase = baseList.subList(0, Math.min(1000, baseList.size()));

                items.addAll(topList);

                for(Friend exists : topBase) {
                    boolean added = false;
                    for (Friend top : topList) {
                        if (exists.id.equals(top.id)) {
                            added = true;
                            break;
                        }
                    }
                    if(!added) {
                        items.add(exists);
                    }
                }

                for (Friend post : items) {

                    // Only joined entries with a score of at least 1 are written.
                    if(!post.joined) continue;
                    if(post.score <1) continue;

                    Map<String, Object> userUpdates = new HashMap<>();
                    userUpdates.put("n",post.name);
                    userUpdates.put("i",post.imageUrl.replace("https://",""));
                    userUpdates.put("c",post.country);
                    userUpdates.put("p",post.score);
                    userUpdates.put("e",post.level);
                    userUpdates.put("m",post.scoreGain());

                    noteUpdates.put(post.id, userUpdates);
                }

                Map<String, Object> userRootUpdates = new HashMap<>();
                // The root document holds the current month under "m", the fixed map under "p"
                // ("1" to 100000, "1000" to 10000) and the per-id entries under "u".
                userRootUpdates.put("m", SimpleDate.today().month);

                Map<String, Object> pointUpdates = new HashMap<>();
                pointUpdates.put(String.valueOf(1), 100000);
                pointUpdates.put(String.valueOf(1000), 10000);

                userRootUpdates.put("p",pointUpdates);
                userRootUpdates.put("u",noteUpdates);

                f_2 userRef = db.a("rank").a("rank");

                // parse the data as a document set with options does, then queue the write
                d.f.c.p.v options = d.f.c.p.v.c;
                d.f.a.c.a.x(userRootUpdates, "Provided data must not be null.");
                d.f.a.c.a.x(options, "Provided options must not be null.");
                d.f.c.p.c0.j0 parsedData;
                // With a_4 set, the data is parsed as MergeSet. If a mask is given, every mask
                // path must be matched by a parsed field or a transform, and only transforms under
                // the mask are kept.
                if (options.a_4) {
                    d.f.c.p.z dataReader = userRef.b.f;
                    d.f.c.p.e0.r.c_2 fieldMask = options.b;
                    d.f.c.p.c0.h0 accumulator = new d.f.c.p.c0.h0(d.f.c.p.c0.k0.MergeSet);
                    d.f.c.p.e0.m parsedObject = dataReader.a(userRootUpdates, accumulator.a());
                    if (fieldMask != null) {
                        // every masked field must be present in the parsed data or its transforms
                        for (d.f.c.p.e0.j maskPath : fieldMask.a_4) {
                            boolean covered = false;
                            for (d.f.c.p.e0.j path : accumulator.b) {
                                if (maskPath.r(path)) {
                                    covered = true;
                                    break;
                                }
                            }
                            if (!covered) {
                                for (d.f.c.p.e0.r.d_2 transform : accumulator.c) {
                                    if (maskPath.r(transform.a)) {
                                        covered = true;
                                        break;
                                    }
                                }
                            }
                            if (!covered) {
                                throw new IllegalArgumentException("Field '" + maskPath.i()
                                        + "' is specified in your field mask but not in your input data.");
                            }
                        }
                        ArrayList<d.f.c.p.e0.r.d_2> fieldTransforms = new ArrayList<>();
                        for (d.f.c.p.e0.r.d_2 transform : accumulator.c) {
                            d.f.c.p.e0.j transformPath = transform.a;
                            for (d.f.c.p.e0.j maskPath : fieldMask.a_4) {
                                if (maskPath.r(transformPath)) {
                                    fieldTransforms.add(transform);
                                    break;
                                }
                            }
                        }
                        parsedData = new d.f.c.p.c0.j0(parsedObject, fieldMask,
                                Collections.unmodifiableList(fieldTransforms));
                    } else {
                        // Without a mask, the mask becomes every field path the parse recorded.
                        d.f.c.p.e0.r.c_2 fullMask = new d.f.c.p.e0.r.c_2(accumulator.b);
                        parsedData = new d.f.c.p.c0.j0(parsedObject, fullMask,
                                Collections.unmodifiableList(accumulator.c));
                    }
                } else {
                    // Without a_4, the data is parsed as Set with no mask, so the mutation type
                    // used below is m rather than j.
                    d.f.c.p.z dataReader = userRef.b.f;
                    d.f.c.p.c0.h0 accumulator = new d.f.c.p.c0.h0(d.f.c.p.c0.k0.Set);
                    d.f.c.p.e0.m parsedObject = dataReader.a(userRootUpdates, accumulator.a());
                    parsedData = new d.f.c.p.c0.j0(parsedObject, null,
                            Collections.unmodifiableList(accumulator.c));
                }

                d.f.c.p.c0.r client = userRef.b.h;
                d.f.c.p.e0.g_2 key = userRef.a;
                d.f.c.p.e0.r.k precondition = d.f.c.p.e0.r.k.c;
                ArrayList mutations = new ArrayList<>();
                // A mask selects j; any transforms go into a second mutation n on the same key,
                // after the first.
                if (parsedData.b != null) {
                    mutations.add(new d.f.c.p.e0.r.j(key, parsedData.a, parsedData.b, precondition));
                } else {
                    mutations.add(new d.f.c.p.e0.r.m(key, parsedData.a, precondition));
                }
                if (!parsedData.c.isEmpty()) {
                    mutations.add(new d.f.c.p.e0.r.n(key, parsedData.c));
                }
                client.h();
                d.f.a.b.k.h_2<Void> source = new d.f.a.b.k.h_2<>();
                d.f.c.p.h0.d_2 queue = client.c;
                queue.a(new d.f.c.p.h0.b_2(new d.f.c.p.c0.l(client, mutations, source)));
                d.f.a.b.k.d0 writeTask = (d.f.a.b.k.d0) source.a.h(d.f.c.p.h0.m.a, d.f.c.p.h0.v.b);

                // Both callbacks run on the same executor. Success passes the current time to
                // uploadSettings, failure passes null. Both set done and clear loading.
                Executor mainThread = d.f.a.b.k.i_2.a;
                writeTask.f(mainThread, new e_2<Void>() {
                    @Override
                    public void c (Void aVoid) {
                        store.uploadSettings(false, TimeStamp.now());
                        store.done = true;
                        store.loading = false;
                        Log.d("DB", "DocumentSnapshot successfully written!");
                    }
                });
                writeTask.d(mainThread, new d_2() {
                    @Override
                    public void d(Exception e) {
                        store.uploadSettings(false, null);
                        store.done = true;
                        store.loading = false;
                        Log.w("DB", "Error writing document", e);
                    }
                });


            }

        } else {
            store.uploadSettings(false, null);
            store.done = true;
            store.loading = false;
        }    }
}
