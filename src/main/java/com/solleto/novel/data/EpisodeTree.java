/*
 * A tree of episode pages walked in pre-order to find the next node whose next-episode link has
 * not yet been checked. Nodes built from an Episode copy its URL and depth and may be 本文 nodes.
 * Nodes added from a next URL sit one level below their parent and are never 本文. Child lists are
 * created on first add, and each walk moves to the first child, or else to the next sibling of the
 * node or of its nearest ancestor that has one.
 */
package com.solleto.novel.data;

import com.solleto.novel.db.Episode;

import java.util.ArrayList;
import java.util.List;

public class EpisodeTree {
    private EpisodeTree parent; // 親
    private String url; // 次話のURL
    private int depth; // 階層(本文のときはEpisode#depthを踏襲し、次話の場合は+1する)
    private boolean isHonbun = false; // 本文のときtrue
    private List<EpisodeTree> children; // 子リスト
    private boolean checkedLink = false; // 次話リンク(next_url)チェック済みか
    private Episode ep;

    /**
     * Links only upward; the node joins the parent's children only through addChild. A null
     * episode leaves url null and depth 0.
     */
    public EpisodeTree(EpisodeTree _parent, Episode _ep, boolean _isHonbun) {
        parent = _parent;
        ep = _ep;
        if (ep != null) {
            url = ep.url;
            depth = ep.depth;
        }
        isHonbun = _isHonbun;
    }

    // 次の兄弟ノードを返す
    private EpisodeTree getNextBrother() {
        if (parent == null) {
            return null;
        }
        // indexOf finds this node by identity, since equals is not overridden, and each lookup
        // scans the sibling list.
        int pos = parent.children.indexOf(this);
        pos++;
        if (pos < parent.children.size()) {
            return parent.children.get(pos);
        }
        return null;
    }

    /**
     * Depth comes from the episode itself, not from this node's depth plus one.
     */
    public EpisodeTree addChild(Episode ep, boolean isHonbun) {
        if (children == null) {
            children = new ArrayList<>();
        }
        EpisodeTree c = new EpisodeTree(this, ep, isHonbun);
        children.add(c);
        return c;
    }

    public Episode get() {
        return ep;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * The search starts at the node after this one, so this node is never returned even when it is
     * an unchecked 本文 node.
     */
    public EpisodeTree getFirstUncheckedHonbun() {
        EpisodeTree seekNode = this;
        while (true) {
            seekNode = seekNode.getNextEpisode();
            if (seekNode == null) {
                break;
            }

            if (!seekNode.isHonbun) continue;
            if (seekNode.isCheckedLink()) continue;

            return seekNode;
        }
        return null;
    }

    public EpisodeTree getFirstUncheckedIndex() {
        EpisodeTree seekNode = this;
        while (true) {
            seekNode = seekNode.getNextEpisode();
            if (seekNode == null) {
                break;
            }
            if (seekNode.isHonbun) continue;
            if (seekNode.isCheckedLink()) continue;

            return seekNode;
        }
        return null;
    }

    // 次のノードを返す(行きがけ順)
    public EpisodeTree getNextEpisode() {
        if (children != null && children.size() > 0) {
            return children.get(0); // 子があれば一番左の子
        }

        // Example: root A has children B and C, and B has child D; from D there is no sibling, so
        // the loop climbs to B and returns C; from C it climbs to A, which has no parent, and
        // returns null.
        EpisodeTree node = this;
        while (node != null) {
            EpisodeTree nextBro = node.getNextBrother();
            if (nextBro != null) return nextBro;

            node = node.parent;
        }
        return null;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCheckedLink() {
        return checkedLink;
    }

    public void setCheckedLink(boolean checkedLink) {
        this.checkedLink = checkedLink;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public EpisodeTree addChild(String nextUrl) {
        if (children == null) {
            children = new ArrayList<>();
        }
        // Next-link child one level deeper than this node, not 本文 and without an Episode, so get()
        // on it returns null.
        EpisodeTree c = new EpisodeTree(this, nextUrl, getDepth() + 1, false);
        children.add(c);
        return c;
    }

    public EpisodeTree(EpisodeTree _parent, String _url, int _depth, boolean _isHonbun) {
        parent = _parent;
        url = _url;
        depth = _depth;
        isHonbun = _isHonbun;
    }
}
