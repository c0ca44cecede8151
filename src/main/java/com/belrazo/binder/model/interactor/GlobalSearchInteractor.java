/*
 * Declares searching by words and the value types around it: Criteria and AggregatedCriteria
 * describe a query, and Result with its Items carries the answers back through a callback.
 * Criteria turns itself into a JSON object, while AggregatedCriteria writes its fields straight
 * into a request.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.protocol.JsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the user's binders and their items by words.
 */
public interface GlobalSearchInteractor extends Interactor {

    /**
     * Results arrive through callback, not as a return value.
     */
    void search(Criteria criteria, Callback<Result> callback);

    void searchAggregated(AggregatedCriteria criteria, Callback<Result> callback);

    void clearCache(String criteriaId);

    void cleanup();

    /**
     * What to search for: the words, and optionally one binder to search in.
     */
    class Criteria {
        private final String text;
        private final String boardId;

        /**
         * boardId may be null; text is stored as given.
         */
        public Criteria(String text, String boardId) {
            this.text = text;
            this.boardId = boardId;
        }

        public JSONObject getData() {
            JSONObject data = new JSONObject();
            try {
                data.put("text", text);
                // putOpt skips a null boardId, which leaves board_id out of the data entirely.
                data.putOpt("board_id", boardId);
            } catch (JSONException e) {
                // A JSONException here is rethrown unchecked, so callers never see a checked
                // exception from getData.
                throw new IllegalStateException(e);
            }
            return data;
        }

        @Override
        public String toString() {
            return "Criteria{text='" + text + "', boardId=" + boardId + "}";
        }
    }

    /**
     * A search over every binder, whose results are grouped by binder.
     */
    class AggregatedCriteria {
        private final String text;

        public AggregatedCriteria(String text) {
            this.text = text;
        }

        public void applyTo(JsonRequest req) {
            req.addDataItem("text", text);
            // Unlike Criteria, this carries no binder id and always adds aggregated set to true.
            req.addDataItem("aggregated", true);
        }

        @Override
        public String toString() {
            return "AggregatedCriteria{text='" + text + "'}";
        }
    }

    /**
     * Answers of a search: sequence is held as a string, and count is set on its own, apart from
     * the items that are added.
     */
    class Result {
        private String sequence;
        private int count;
        private final List<Item> items = new ArrayList<>();

        public void setSequence(String sequence) {
            this.sequence = sequence;
        }

        public String getSequence() {
            return sequence;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public void addItem(Item item) {
            items.add(item);
        }

        /**
         * Returns the list itself, not a copy, so changes made through it show in the result.
         */
        public List<Item> getItems() {
            return items;
        }
    }

    /**
     * One hit, held as plain fields with setters: the binder ids, the matched object and item with
     * its type, and a feed sequence.
     */
    class Item {
        private String boardId;
        private String userBoardId;
        private String itemObjectId;
        private String itemId;
        private String itemType;
        /**
         * feedSequence stays 0 until it is set.
         */
        private long feedSequence;

        public String getBoardId() {
            return boardId;
        }

        public void setBoardId(String boardId) {
            this.boardId = boardId;
        }

        public String getUserBoardId() {
            return userBoardId;
        }

        public void setUserBoardId(String userBoardId) {
            this.userBoardId = userBoardId;
        }

        public String getItemObjectId() {
            return itemObjectId;
        }

        public void setItemObjectId(String itemObjectId) {
            this.itemObjectId = itemObjectId;
        }

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getItemType() {
            return itemType;
        }

        public void setItemType(String itemType) {
            this.itemType = itemType;
        }

        public long getFeedSequence() {
            return feedSequence;
        }

        public void setFeedSequence(long feedSequence) {
            this.feedSequence = feedSequence;
        }
    }
}
