/*
 * Defines an immutable query description, SkuQueryResult, which is made through its builder. limit
 * and offset default to -1 and the id list defaults to empty. The builder and the result each keep
 * their own immutable copy of the ids, so later changes to a caller's collection never reach a
 * built result.
 */
package com.torletro.youcammakeup.skuset;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SkuQuery {
    public static final class SkuQueryResult {
        final int limit;
        final int offset;
        final List<Integer> skuIds;

        private SkuQueryResult(SkuQueryBuilder skuQueryBuilder) {
            this.skuIds = ImmutableList.copyOf(skuQueryBuilder.skuIds);
            this.limit = skuQueryBuilder.limit;
            this.offset = skuQueryBuilder.offset;
        }

        public List<Integer> getSkuIds() {
            return this.skuIds;
        }

        public int getLimit() {
            return this.limit;
        }

        public int getOffset() {
            return this.offset;
        }

        public static class SkuQueryBuilder {
            private int limit = -1;
            private int offset = -1;
            private Collection<Integer> skuIds = Collections.emptyList();

            /**
             * Guava's ImmutableList.copyOf throws NullPointerException if the collection holds a
             * null element.
             */
            SkuQueryBuilder setSkuIds(Collection<Integer> collection) {
                this.skuIds = ImmutableList.copyOf(collection);
                return this;
            }

            /**
             * Rebuilds the whole immutable list on each call, so adding n ids one at a time copies
             * about n squared over two elements in total.
             */
            public SkuQueryBuilder addSkuId(int i) {
                return setSkuIds(ImmutableList.<Integer>builder().addAll(skuIds).add(i).build());
            }

            public SkuQueryResult build() {
                return new SkuQueryResult(this);
            }

            public SkuQueryBuilder setLimit(int i) {
                this.limit = i;
                return this;
            }

            public SkuQueryBuilder setOffset(int i) {
                this.offset = i;
                return this;
            }
        }
    }
}
