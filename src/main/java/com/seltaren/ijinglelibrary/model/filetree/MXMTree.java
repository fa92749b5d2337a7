/*
 * Wraps a root MXMNode, feeds it file paths split on "/", and finds the deepest folder that all
 * added paths share. commonRoot is computed on the first request and then cached, so elements
 * added afterwards do not move it.
 */
package com.seltaren.ijinglelibrary.model.filetree;

import android.database.Cursor;
import android.util.Log;

import com.seltaren.ijinglelibrary.model.JingleSound;

import java.io.File;

public class MXMTree {
    MXMNode root;
    MXMNode commonRoot;

    public MXMTree(MXMNode rootElement) {
        root = rootElement;
        commonRoot = null;
    }

    /**
     * Skips a path that splits into no segments, such as "/", and also skips one that names a
     * missing or empty file. An ArrayIndexOutOfBoundsException from the node walk is logged, and
     * that path is left out.
     */
    public void addElement(String elementValue, Cursor cursor) {
        String[] list;
        list = elementValue.split("/");
        File f = new File(elementValue);

        if (list.length < 1 || !f.exists() || f.length() < 1){

        } else {
            try {
                root.addElement(root.incrementalPath, list, cursor);
            } catch (ArrayIndexOutOfBoundsException ex) {
                Log.e("IJIGLE" + "MXMTree -> addElement", ex.toString());
            }
        }

    }

    /**
     * Unlike the Cursor version, this neither checks that the file exists nor catches exceptions
     * from the walk.
     */
    public void addElement(String elementValue, JingleSound jingle) {
        String[] list;
        list = elementValue.split("/");
        if (list.length >= 1)
            root.addElement(root.incrementalPath, list, jingle);
    }

    public void printTree() {
        getCommonRoot();
        commonRoot.printNode(0);
    }

    public MXMNode getCommonRoot() throws IndexOutOfBoundsException {

        if(commonRoot != null)
            return commonRoot;
        else {
            MXMNode current = root;
            // Descends while a node has no files and at most one folder; for root, then storage,
            // then music with children pop and rock, it stops at music. Reaching a node with no
            // children and no leaves makes childs.get(0) throw IndexOutOfBoundsException.
            while(current.leafs.size() <= 0 && current.childs.size() <= 1)
                current = current.childs.get(0);

            commonRoot = current;
            return commonRoot;
        }
    }

}
