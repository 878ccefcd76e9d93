/*
 * Orders nodes by name using a Chinese-locale Collator, and clamps its result to -1, 0 or 1.
 */
package com.ixrimex.app.adapter;

import com.ixrimex.app.bean.Node;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class SortChineseName implements Comparator<Node> {
        Collator cmp = Collator.getInstance(java.util.Locale.CHINA);

        public int compare(Node o1, Node o2) {

            return cmp.compare(o1.getName(), o2.getName()) > 0 ? 1 : cmp.compare(o1.getName(), o2.getName()) < 0 ? -1 : 0;
        }
    }
