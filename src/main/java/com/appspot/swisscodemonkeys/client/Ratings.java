/*
 * Holds the message classes of the ratings API and encodes them in the protocol buffer wire
 * format. Callers cannot change a message: a Builder owns a private result instance, its setters
 * write that instance's fields and has-flags directly, and build() hands the instance over and
 * leaves the builder spent. Parsing runs newBuilder().mergeFrom(input), which loops over wire tags
 * and calls the same setters, then buildParsed(). Writing first calls getSerializedSize(), whose
 * result each instance caches, then writes each set field in field-number order. Each message's
 * default instance is made in a static block, and unset fields read back as defaults.
 */
package com.appspot.swisscodemonkeys.client;

/**
 * The messages of the ratings API (protocol buffers 2.3, lite runtime).
 */
public final class Ratings {
  /**
   * Ratings only groups the nested message classes and is never instantiated.
   */
  private Ratings() {}
  /**
   * Does nothing itself. Each message's static block calls it, so loading any message class also
   * loads Ratings.
   */
  public static void internalForceInit() {}
  /**
   * No extensions are declared for these messages, so the registry is left as it is.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * A joke, comment or post, with what the lists show of it.
   */
  public static final class Blurb extends
      com.google.protobuf.GeneratedMessageLite {
    // Use Blurb.newBuilder() to construct.
    private Blurb() {
      // A builder's new result goes through this constructor, so its lastBlurb_ starts as the
      // default Blurb rather than null.
      initFields();
    }
    /**
     * Used only for the default instance. Skipping initFields here matters because initFields
     * reads getDefaultInstance(), which is still null until the static block has assigned it.
     */
    private Blurb(boolean noInit) {}

    /**
     * Assigned once in the static block at the end of this class. Every unset lastBlurb_, here and
     * in Category, points at this object.
     */
    private static final Blurb defaultInstance;
    public static Blurb getDefaultInstance() {
      return defaultInstance;
    }

    /**
     * Lets library code that holds only a message instance reach the default instance of its type.
     */
    public Blurb getDefaultInstanceForType() {
      return defaultInstance;
    }

    // optional string contents = 1;
    public static final int CONTENTS_FIELD_NUMBER = 1;
    /**
     * Presence is kept apart from the value because the value alone cannot show it. An unset field
     * and one set to its default value read back the same, and only hasContents() tells them
     * apart. writeTo, getSerializedSize and mergeFrom all test the flag and never the value.
     */
    private boolean hasContents;
    private java.lang.String contents_ = "";
    public boolean hasContents() { return hasContents; }
    public java.lang.String getContents() { return contents_; }

    // optional string url = 2;
    public static final int URL_FIELD_NUMBER = 2;
    private boolean hasUrl;
    private java.lang.String url_ = "";
    public boolean hasUrl() { return hasUrl; }
    public java.lang.String getUrl() { return url_; }

    // optional int32 generation_time = 3;
    public static final int GENERATION_TIME_FIELD_NUMBER = 3;
    private boolean hasGenerationTime;
    /**
     * int32 values go out as varints. 0 to 127 take one byte after the tag, while any negative
     * number takes ten, so a generationTime_ of -1 costs 1 + 10 = 11 bytes.
     */
    private int generationTime_ = 0;
    public boolean hasGenerationTime() { return hasGenerationTime; }
    public int getGenerationTime() { return generationTime_; }

    // optional string browser_replacement = 4;
    public static final int BROWSER_REPLACEMENT_FIELD_NUMBER = 4;
    private boolean hasBrowserReplacement;
    private java.lang.String browserReplacement_ = "";
    public boolean hasBrowserReplacement() { return hasBrowserReplacement; }
    public java.lang.String getBrowserReplacement() { return browserReplacement_; }

    // optional string nickname = 5;
    public static final int NICKNAME_FIELD_NUMBER = 5;
    private boolean hasNickname;
    private java.lang.String nickname_ = "";
    public boolean hasNickname() { return hasNickname; }
    public java.lang.String getNickname() { return nickname_; }

    // optional int64 creator_id = 6;
    public static final int CREATOR_ID_FIELD_NUMBER = 6;
    private boolean hasCreatorId;
    /**
     * An int64 varint. A creatorId_ of 300 encodes as tag byte 48 followed by 0xAC 0x02, three
     * bytes in all.
     */
    private long creatorId_ = 0L;
    public boolean hasCreatorId() { return hasCreatorId; }
    public long getCreatorId() { return creatorId_; }

    // optional bool owned_by_user = 7;
    public static final int OWNED_BY_USER_FIELD_NUMBER = 7;
    private boolean hasOwnedByUser;
    /**
     * A set boolean always costs two bytes, one for the tag and one for the value. A false value
     * is still written when hasOwnedByUser is true.
     */
    private boolean ownedByUser_ = false;
    public boolean hasOwnedByUser() { return hasOwnedByUser; }
    public boolean getOwnedByUser() { return ownedByUser_; }

    // optional bool allow_commenting = 8;
    public static final int ALLOW_COMMENTING_FIELD_NUMBER = 8;
    private boolean hasAllowCommenting;
    private boolean allowCommenting_ = false;
    public boolean hasAllowCommenting() { return hasAllowCommenting; }
    public boolean getAllowCommenting() { return allowCommenting_; }

    // optional int32 comment_count = 9;
    public static final int COMMENT_COUNT_FIELD_NUMBER = 9;
    private boolean hasCommentCount;
    private int commentCount_ = 0;
    public boolean hasCommentCount() { return hasCommentCount; }
    public int getCommentCount() { return commentCount_; }

    // optional int32 color = 10;
    public static final int COLOR_FIELD_NUMBER = 10;
    private boolean hasColor;
    private int color_ = 0;
    public boolean hasColor() { return hasColor; }
    public int getColor() { return color_; }

    // optional int64 category = 11;
    public static final int CATEGORY_FIELD_NUMBER = 11;
    private boolean hasCategory;
    private long category_ = 0L;
    public boolean hasCategory() { return hasCategory; }
    public long getCategory() { return category_; }

    // optional bool is_html = 12;
    public static final int IS_HTML_FIELD_NUMBER = 12;
    private boolean hasIsHtml;
    private boolean isHtml_ = false;
    public boolean hasIsHtml() { return hasIsHtml; }
    public boolean getIsHtml() { return isHtml_; }

    // optional int32 ratings = 13;
    public static final int RATINGS_FIELD_NUMBER = 13;
    private boolean hasRatings;
    private int ratings_ = 0;
    public boolean hasRatings() { return hasRatings; }
    public int getRatings() { return ratings_; }

    // optional float average_rating = 14;
    public static final int AVERAGE_RATING_FIELD_NUMBER = 14;
    private boolean hasAverageRating;
    /**
     * A float is sent fixed-width under tag 117, which is field 14 with wire type 5, plus four
     * bytes. That makes five bytes whatever the value.
     */
    private float averageRating_ = 0F;
    public boolean hasAverageRating() { return hasAverageRating; }
    public float getAverageRating() { return averageRating_; }

    // optional int32 text_color = 15;
    public static final int TEXT_COLOR_FIELD_NUMBER = 15;
    private boolean hasTextColor;
    private int textColor_ = 0;
    public boolean hasTextColor() { return hasTextColor; }
    public int getTextColor() { return textColor_; }

    // optional string image_url = 16;
    public static final int IMAGE_URL_FIELD_NUMBER = 16;
    private boolean hasImageUrl;
    /**
     * From field 16 on, the tag needs two varint bytes: (16 << 3) | 2 = 130, written 0x82 0x01. A
     * set imageUrl_ of "ab" therefore costs 2 + 1 + 2 = 5 bytes.
     */
    private java.lang.String imageUrl_ = "";
    public boolean hasImageUrl() { return hasImageUrl; }
    public java.lang.String getImageUrl() { return imageUrl_; }

    // optional int32 image_width = 17;
    public static final int IMAGE_WIDTH_FIELD_NUMBER = 17;
    private boolean hasImageWidth;
    private int imageWidth_ = 0;
    public boolean hasImageWidth() { return hasImageWidth; }
    public int getImageWidth() { return imageWidth_; }

    // optional int32 image_height = 18;
    public static final int IMAGE_HEIGHT_FIELD_NUMBER = 18;
    private boolean hasImageHeight;
    private int imageHeight_ = 0;
    public boolean hasImageHeight() { return hasImageHeight; }
    public int getImageHeight() { return imageHeight_; }

    // optional Blurb last_blurb = 19;
    public static final int LAST_BLURB_FIELD_NUMBER = 19;
    private boolean hasLastBlurb;
    /**
     * A Blurb nested in a Blurb. initFields points it at the default instance, so getLastBlurb()
     * never returns null and can be chained. In the default instance it points back at that
     * instance itself. writeTo and getSerializedSize follow it only when hasLastBlurb is true, so
     * the loop is never walked.
     */
    private com.appspot.swisscodemonkeys.client.Ratings.Blurb lastBlurb_;
    public boolean hasLastBlurb() { return hasLastBlurb; }
    public com.appspot.swisscodemonkeys.client.Ratings.Blurb getLastBlurb() { return lastBlurb_; }

    // optional string id = 20;
    public static final int ID_FIELD_NUMBER = 20;
    private boolean hasId;
    /**
     * Field 20, so its tag 162 is also two bytes wide, as for every field from 16 on.
     */
    private java.lang.String id_ = "";
    public boolean hasId() { return hasId; }
    public java.lang.String getId() { return id_; }

    private void initFields() {
      // Only message-typed fields need this step. Strings and numbers get their defaults from
      // their field initializers.
      lastBlurb_ = com.appspot.swisscodemonkeys.client.Ratings.Blurb.getDefaultInstance();
    }
    /**
     * Blurb has no required field, so every instance counts as initialized and the checks in
     * build() and buildParsed() never throw.
     */
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches this message's size and, through computeMessageSize, lastBlurb's size
      // as well. writeMessage then takes lastBlurb's length prefix from that cached size before
      // writing its bytes.
      getSerializedSize();
      // Fields go out in ascending field number and only when their has-flag is set, so an unset
      // field costs nothing on the wire.
      if (hasContents()) {
        output.writeString(1, getContents());
      }
      if (hasUrl()) {
        output.writeString(2, getUrl());
      }
      if (hasGenerationTime()) {
        output.writeInt32(3, getGenerationTime());
      }
      if (hasBrowserReplacement()) {
        output.writeString(4, getBrowserReplacement());
      }
      if (hasNickname()) {
        output.writeString(5, getNickname());
      }
      if (hasCreatorId()) {
        output.writeInt64(6, getCreatorId());
      }
      if (hasOwnedByUser()) {
        output.writeBool(7, getOwnedByUser());
      }
      if (hasAllowCommenting()) {
        output.writeBool(8, getAllowCommenting());
      }
      if (hasCommentCount()) {
        output.writeInt32(9, getCommentCount());
      }
      if (hasColor()) {
        output.writeInt32(10, getColor());
      }
      if (hasCategory()) {
        output.writeInt64(11, getCategory());
      }
      if (hasIsHtml()) {
        output.writeBool(12, getIsHtml());
      }
      if (hasRatings()) {
        output.writeInt32(13, getRatings());
      }
      if (hasAverageRating()) {
        output.writeFloat(14, getAverageRating());
      }
      if (hasTextColor()) {
        output.writeInt32(15, getTextColor());
      }
      if (hasImageUrl()) {
        output.writeString(16, getImageUrl());
      }
      if (hasImageWidth()) {
        output.writeInt32(17, getImageWidth());
      }
      if (hasImageHeight()) {
        output.writeInt32(18, getImageHeight());
      }
      // Written as tag 154, a varint length and the nested Blurb's bytes. A chain of last blurbs
      // nests as deep as it was built, each level adding its own prefix.
      if (hasLastBlurb()) {
        output.writeMessage(19, getLastBlurb());
      }
      if (hasId()) {
        output.writeString(20, getId());
      }
    }

    /**
     * -1 marks "not yet computed" because a real size is never negative. Caching is valid because
     * a built message no longer changes: buildPartial drops the builder's reference to it.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // A message with nothing set computes 0 and caches 0, so even the empty case is computed
      // only once.
      if (size != -1) return size;

      size = 0;
      // Each term counts tag bytes plus value bytes, exactly what writeTo emits. For example,
      // contents "hi" and ratings 5 give (1 + 1 + 2) + (1 + 1) = 6.
      if (hasContents()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getContents());
      }
      if (hasUrl()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getUrl());
      }
      if (hasGenerationTime()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(3, getGenerationTime());
      }
      if (hasBrowserReplacement()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(4, getBrowserReplacement());
      }
      if (hasNickname()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(5, getNickname());
      }
      if (hasCreatorId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(6, getCreatorId());
      }
      if (hasOwnedByUser()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(7, getOwnedByUser());
      }
      if (hasAllowCommenting()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(8, getAllowCommenting());
      }
      if (hasCommentCount()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(9, getCommentCount());
      }
      if (hasColor()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(10, getColor());
      }
      if (hasCategory()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(11, getCategory());
      }
      if (hasIsHtml()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(12, getIsHtml());
      }
      if (hasRatings()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(13, getRatings());
      }
      if (hasAverageRating()) {
        size += com.google.protobuf.CodedOutputStream
          .computeFloatSize(14, getAverageRating());
      }
      if (hasTextColor()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(15, getTextColor());
      }
      if (hasImageUrl()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(16, getImageUrl());
      }
      if (hasImageWidth()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(17, getImageWidth());
      }
      if (hasImageHeight()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(18, getImageHeight());
      }
      // computeMessageSize counts tag 154 (two bytes), the varint length and the nested size. A
      // nested Blurb of 6 bytes adds 2 + 1 + 6 = 9.
      if (hasLastBlurb()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(19, getLastBlurb());
      }
      if (hasId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(20, getId());
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Every parseFrom variant takes the same path: a new builder merges the input, then
     * buildParsed() returns the result. Empty input yields a Blurb with no field set, which is a
     * new object and not the default instance.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.Blurb parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    /**
     * The registry is passed to mergeFrom and, through readMessage, on to the nested lastBlurb.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.Blurb parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Blurb parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Blurb parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads until the stream ends, so the stream must hold exactly one Blurb. parseDelimitedFrom
     * is the variant for several messages in a row.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.Blurb parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Blurb parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads a varint length first and then exactly that many bytes, so messages can follow one
     * another in one stream. Returns null when the stream ends before the length, which lets a
     * caller read in a loop until null.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.Blurb parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Blurb parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    /**
     * Takes a CodedInputStream the caller has already positioned. Reading stops at the end of that
     * stream or at an end-group tag.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.Blurb parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Blurb parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    /**
     * The only public way to get a builder: Builder.create() pairs it with a new, empty Blurb.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies every set field of the prototype into a new builder. lastBlurb is merged, which on an
     * empty builder means taking the prototype's nested object as is.
     */
    public static Builder newBuilder(com.appspot.swisscodemonkeys.client.Ratings.Blurb prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Edits on the returned builder leave this message unchanged, since the builder holds its own
     * result instance.
     */
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.appspot.swisscodemonkeys.client.Ratings.Blurb, Builder> {
      /**
       * The message under construction; setters write its fields and has-flags directly.
       * buildPartial hands it out and sets this to null, so a builder yields exactly one message.
       */
      private com.appspot.swisscodemonkeys.client.Ratings.Blurb result;

      // Construct using com.appspot.swisscodemonkeys.client.Ratings.Blurb.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.appspot.swisscodemonkeys.client.Ratings.Blurb();
        return builder;
      }

      /**
       * Returns the message under construction, or null once it has been built.
       */
      protected com.appspot.swisscodemonkeys.client.Ratings.Blurb internalGetResult() {
        return result;
      }

      /**
       * Starts over with a new empty Blurb instead of resetting the fields one by one. Throws once
       * the builder is spent.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.appspot.swisscodemonkeys.client.Ratings.Blurb();
        return this;
      }

      /**
       * Copies through mergeFrom(result), so the clone gets the set fields and the two builders no
       * longer share an instance. Nested messages are shared, which works because built messages
       * do not change.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }

      public com.appspot.swisscodemonkeys.client.Ratings.Blurb getDefaultInstanceForType() {
        return com.appspot.swisscodemonkeys.client.Ratings.Blurb.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * isInitialized() is always true here, so this reduces to buildPartial(). The result != null
       * test lets a spent builder fall through to buildPartial, which throws
       * IllegalStateException, instead of calling isInitialized() on null.
       */
      public com.appspot.swisscodemonkeys.client.Ratings.Blurb build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      /**
       * Used by the parse methods. A required field left unset would surface as
       * InvalidProtocolBufferException, not as build()'s unchecked exception; Blurb has no
       * required field, so that never happens.
       */
      private com.appspot.swisscodemonkeys.client.Ratings.Blurb buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      /**
       * Hands over the result without checks and nulls the field, so the returned Blurb cannot be
       * changed through this builder. A second call throws.
       */
      public com.appspot.swisscodemonkeys.client.Ratings.Blurb buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.appspot.swisscodemonkeys.client.Ratings.Blurb returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(com.appspot.swisscodemonkeys.client.Ratings.Blurb other) {
        // An identity check only. Merging the shared default would change nothing, so it is
        // skipped; a separate empty Blurb takes the long path and still changes nothing.
        if (other == com.appspot.swisscodemonkeys.client.Ratings.Blurb.getDefaultInstance()) return this;
        // Only fields set on other are copied, and each one overwrites this builder's value.
        // Fields unset on other keep their values, so url "a" here merged with contents "b" there
        // gives both.
        if (other.hasContents()) {
          setContents(other.getContents());
        }
        if (other.hasUrl()) {
          setUrl(other.getUrl());
        }
        if (other.hasGenerationTime()) {
          setGenerationTime(other.getGenerationTime());
        }
        if (other.hasBrowserReplacement()) {
          setBrowserReplacement(other.getBrowserReplacement());
        }
        if (other.hasNickname()) {
          setNickname(other.getNickname());
        }
        if (other.hasCreatorId()) {
          setCreatorId(other.getCreatorId());
        }
        if (other.hasOwnedByUser()) {
          setOwnedByUser(other.getOwnedByUser());
        }
        if (other.hasAllowCommenting()) {
          setAllowCommenting(other.getAllowCommenting());
        }
        if (other.hasCommentCount()) {
          setCommentCount(other.getCommentCount());
        }
        if (other.hasColor()) {
          setColor(other.getColor());
        }
        if (other.hasCategory()) {
          setCategory(other.getCategory());
        }
        if (other.hasIsHtml()) {
          setIsHtml(other.getIsHtml());
        }
        if (other.hasRatings()) {
          setRatings(other.getRatings());
        }
        if (other.hasAverageRating()) {
          setAverageRating(other.getAverageRating());
        }
        if (other.hasTextColor()) {
          setTextColor(other.getTextColor());
        }
        if (other.hasImageUrl()) {
          setImageUrl(other.getImageUrl());
        }
        if (other.hasImageWidth()) {
          setImageWidth(other.getImageWidth());
        }
        if (other.hasImageHeight()) {
          setImageHeight(other.getImageHeight());
        }
        // The nested message is merged field by field rather than replaced. This matches what
        // parsing does when field 19 appears twice.
        if (other.hasLastBlurb()) {
          mergeLastBlurb(other.getLastBlurb());
        }
        if (other.hasId()) {
          setId(other.getId());
        }
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Reads field records until readTag() returns 0, which marks the end of the input or of
        // the current length-limited nested message.
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            // Tags not listed below are skipped by parseUnknownField. The lite runtime does not
            // keep them, so a Blurb parsed and written again loses fields it does not know. A
            // false result means an end-group tag, which ends this message.
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // A tag is (field number << 3) | wire type: 10 is field 1 with wire type 2, a
            // length-prefixed string. A later record for the same field overwrites the earlier
            // value.
            case 10: {
              setContents(input.readString());
              break;
            }
            case 18: {
              setUrl(input.readString());
              break;
            }
            // 24 is field 3 with wire type 0, a varint. A field that arrives with a different wire
            // type matches no case and is skipped as unknown.
            case 24: {
              setGenerationTime(input.readInt32());
              break;
            }
            case 34: {
              setBrowserReplacement(input.readString());
              break;
            }
            case 42: {
              setNickname(input.readString());
              break;
            }
            case 48: {
              setCreatorId(input.readInt64());
              break;
            }
            case 56: {
              setOwnedByUser(input.readBool());
              break;
            }
            case 64: {
              setAllowCommenting(input.readBool());
              break;
            }
            case 72: {
              setCommentCount(input.readInt32());
              break;
            }
            case 80: {
              setColor(input.readInt32());
              break;
            }
            case 88: {
              setCategory(input.readInt64());
              break;
            }
            case 96: {
              setIsHtml(input.readBool());
              break;
            }
            case 104: {
              setRatings(input.readInt32());
              break;
            }
            // 117 = (14 << 3) | 5: field 14 as a fixed 32-bit float.
            case 117: {
              setAverageRating(input.readFloat());
              break;
            }
            case 120: {
              setTextColor(input.readInt32());
              break;
            }
            // 130 = (16 << 3) | 2. The tag takes two bytes on the wire, but readTag returns the
            // decoded number.
            case 130: {
              setImageUrl(input.readString());
              break;
            }
            case 136: {
              setImageWidth(input.readInt32());
              break;
            }
            case 144: {
              setImageHeight(input.readInt32());
              break;
            }
            // Field 19 is a nested Blurb. If it is already set, the new bytes are merged into a
            // copy of the current value, so two field-19 records, one with contents and one with
            // url, give one nested Blurb with both.
            case 154: {
              com.appspot.swisscodemonkeys.client.Ratings.Blurb.Builder subBuilder = com.appspot.swisscodemonkeys.client.Ratings.Blurb.newBuilder();
              if (hasLastBlurb()) {
                subBuilder.mergeFrom(getLastBlurb());
              }
              // readMessage limits the input to the record's length. The nested mergeFrom stops at
              // that limit, and control then returns here.
              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial is enough here because a Blurb has no required fields to check.
              setLastBlurb(subBuilder.buildPartial());
              break;
            }
            case 162: {
              setId(input.readString());
              break;
            }
          }
        }
      }


      // optional string contents = 1;
      public boolean hasContents() {
        // The builder's getters read the result, so they show what build() would return at this
        // point.
        return result.hasContents();
      }
      public java.lang.String getContents() {
        return result.getContents();
      }
      /**
       * Null is rejected because a string field has no null state. clearContents() is the way to
       * unset the field.
       */
      public Builder setContents(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasContents = true;
        result.contents_ = value;
        return this;
      }
      /**
       * Restores the default instance's value and drops the has-flag, so the field is neither
       * written nor merged.
       */
      public Builder clearContents() {
        result.hasContents = false;
        result.contents_ = getDefaultInstance().getContents();
        return this;
      }

      // optional string url = 2;
      public boolean hasUrl() {
        return result.hasUrl();
      }
      public java.lang.String getUrl() {
        return result.getUrl();
      }
      public Builder setUrl(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasUrl = true;
        result.url_ = value;
        return this;
      }
      public Builder clearUrl() {
        result.hasUrl = false;
        result.url_ = getDefaultInstance().getUrl();
        return this;
      }

      // optional int32 generation_time = 3;
      public boolean hasGenerationTime() {
        return result.hasGenerationTime();
      }
      public int getGenerationTime() {
        return result.getGenerationTime();
      }
      /**
       * Number setters accept any value. A 0 set this way still counts as present and is written,
       * unlike an unset field.
       */
      public Builder setGenerationTime(int value) {
        result.hasGenerationTime = true;
        result.generationTime_ = value;
        return this;
      }
      public Builder clearGenerationTime() {
        result.hasGenerationTime = false;
        // Numeric clears reset to the literal default rather than reading it from the default
        // instance.
        result.generationTime_ = 0;
        return this;
      }

      // optional string browser_replacement = 4;
      public boolean hasBrowserReplacement() {
        return result.hasBrowserReplacement();
      }
      public java.lang.String getBrowserReplacement() {
        return result.getBrowserReplacement();
      }
      public Builder setBrowserReplacement(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasBrowserReplacement = true;
        result.browserReplacement_ = value;
        return this;
      }
      public Builder clearBrowserReplacement() {
        result.hasBrowserReplacement = false;
        result.browserReplacement_ = getDefaultInstance().getBrowserReplacement();
        return this;
      }

      // optional string nickname = 5;
      public boolean hasNickname() {
        return result.hasNickname();
      }
      public java.lang.String getNickname() {
        return result.getNickname();
      }
      public Builder setNickname(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasNickname = true;
        result.nickname_ = value;
        return this;
      }
      public Builder clearNickname() {
        result.hasNickname = false;
        result.nickname_ = getDefaultInstance().getNickname();
        return this;
      }

      // optional int64 creator_id = 6;
      public boolean hasCreatorId() {
        return result.hasCreatorId();
      }
      public long getCreatorId() {
        return result.getCreatorId();
      }
      public Builder setCreatorId(long value) {
        result.hasCreatorId = true;
        result.creatorId_ = value;
        return this;
      }
      public Builder clearCreatorId() {
        result.hasCreatorId = false;
        result.creatorId_ = 0L;
        return this;
      }

      // optional bool owned_by_user = 7;
      public boolean hasOwnedByUser() {
        return result.hasOwnedByUser();
      }
      public boolean getOwnedByUser() {
        return result.getOwnedByUser();
      }
      public Builder setOwnedByUser(boolean value) {
        result.hasOwnedByUser = true;
        result.ownedByUser_ = value;
        return this;
      }
      public Builder clearOwnedByUser() {
        result.hasOwnedByUser = false;
        result.ownedByUser_ = false;
        return this;
      }

      // optional bool allow_commenting = 8;
      public boolean hasAllowCommenting() {
        return result.hasAllowCommenting();
      }
      public boolean getAllowCommenting() {
        return result.getAllowCommenting();
      }
      public Builder setAllowCommenting(boolean value) {
        result.hasAllowCommenting = true;
        result.allowCommenting_ = value;
        return this;
      }
      public Builder clearAllowCommenting() {
        result.hasAllowCommenting = false;
        result.allowCommenting_ = false;
        return this;
      }

      // optional int32 comment_count = 9;
      public boolean hasCommentCount() {
        return result.hasCommentCount();
      }
      public int getCommentCount() {
        return result.getCommentCount();
      }
      public Builder setCommentCount(int value) {
        result.hasCommentCount = true;
        result.commentCount_ = value;
        return this;
      }
      public Builder clearCommentCount() {
        result.hasCommentCount = false;
        result.commentCount_ = 0;
        return this;
      }

      // optional int32 color = 10;
      public boolean hasColor() {
        return result.hasColor();
      }
      public int getColor() {
        return result.getColor();
      }
      public Builder setColor(int value) {
        result.hasColor = true;
        result.color_ = value;
        return this;
      }
      public Builder clearColor() {
        result.hasColor = false;
        result.color_ = 0;
        return this;
      }

      // optional int64 category = 11;
      public boolean hasCategory() {
        return result.hasCategory();
      }
      public long getCategory() {
        return result.getCategory();
      }
      public Builder setCategory(long value) {
        result.hasCategory = true;
        result.category_ = value;
        return this;
      }
      public Builder clearCategory() {
        result.hasCategory = false;
        result.category_ = 0L;
        return this;
      }

      // optional bool is_html = 12;
      public boolean hasIsHtml() {
        return result.hasIsHtml();
      }
      public boolean getIsHtml() {
        return result.getIsHtml();
      }
      public Builder setIsHtml(boolean value) {
        result.hasIsHtml = true;
        result.isHtml_ = value;
        return this;
      }
      public Builder clearIsHtml() {
        result.hasIsHtml = false;
        result.isHtml_ = false;
        return this;
      }

      // optional int32 ratings = 13;
      public boolean hasRatings() {
        return result.hasRatings();
      }
      public int getRatings() {
        return result.getRatings();
      }
      public Builder setRatings(int value) {
        result.hasRatings = true;
        result.ratings_ = value;
        return this;
      }
      public Builder clearRatings() {
        result.hasRatings = false;
        result.ratings_ = 0;
        return this;
      }

      // optional float average_rating = 14;
      public boolean hasAverageRating() {
        return result.hasAverageRating();
      }
      public float getAverageRating() {
        return result.getAverageRating();
      }
      /**
       * Any float is kept as given, NaN included, and written as its four raw bytes.
       */
      public Builder setAverageRating(float value) {
        result.hasAverageRating = true;
        result.averageRating_ = value;
        return this;
      }
      public Builder clearAverageRating() {
        result.hasAverageRating = false;
        result.averageRating_ = 0F;
        return this;
      }

      // optional int32 text_color = 15;
      public boolean hasTextColor() {
        return result.hasTextColor();
      }
      public int getTextColor() {
        return result.getTextColor();
      }
      public Builder setTextColor(int value) {
        result.hasTextColor = true;
        result.textColor_ = value;
        return this;
      }
      public Builder clearTextColor() {
        result.hasTextColor = false;
        result.textColor_ = 0;
        return this;
      }

      // optional string image_url = 16;
      public boolean hasImageUrl() {
        return result.hasImageUrl();
      }
      public java.lang.String getImageUrl() {
        return result.getImageUrl();
      }
      public Builder setImageUrl(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasImageUrl = true;
        result.imageUrl_ = value;
        return this;
      }
      public Builder clearImageUrl() {
        result.hasImageUrl = false;
        result.imageUrl_ = getDefaultInstance().getImageUrl();
        return this;
      }

      // optional int32 image_width = 17;
      public boolean hasImageWidth() {
        return result.hasImageWidth();
      }
      public int getImageWidth() {
        return result.getImageWidth();
      }
      public Builder setImageWidth(int value) {
        result.hasImageWidth = true;
        result.imageWidth_ = value;
        return this;
      }
      public Builder clearImageWidth() {
        result.hasImageWidth = false;
        result.imageWidth_ = 0;
        return this;
      }

      // optional int32 image_height = 18;
      public boolean hasImageHeight() {
        return result.hasImageHeight();
      }
      public int getImageHeight() {
        return result.getImageHeight();
      }
      public Builder setImageHeight(int value) {
        result.hasImageHeight = true;
        result.imageHeight_ = value;
        return this;
      }
      public Builder clearImageHeight() {
        result.hasImageHeight = false;
        result.imageHeight_ = 0;
        return this;
      }

      // optional Blurb last_blurb = 19;
      public boolean hasLastBlurb() {
        return result.hasLastBlurb();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.Blurb getLastBlurb() {
        return result.getLastBlurb();
      }
      /**
       * Stores the given Blurb as it is. Unlike mergeLastBlurb, it discards whatever was set
       * before.
       */
      public Builder setLastBlurb(com.appspot.swisscodemonkeys.client.Ratings.Blurb value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasLastBlurb = true;
        result.lastBlurb_ = value;
        return this;
      }
      /**
       * Calls build() on the given builder, which spends it, so that builder cannot be used for
       * another message afterwards.
       */
      public Builder setLastBlurb(com.appspot.swisscodemonkeys.client.Ratings.Blurb.Builder builderForValue) {
        result.hasLastBlurb = true;
        result.lastBlurb_ = builderForValue.build();
        return this;
      }
      /**
       * Merges into the current value when one is set and is not the shared default. A new builder
       * copies the current nested Blurb, takes the fields set on value, and buildPartial yields a
       * new object, leaving both inputs unchanged. Otherwise value is stored as it is.
       */
      public Builder mergeLastBlurb(com.appspot.swisscodemonkeys.client.Ratings.Blurb value) {
        if (result.hasLastBlurb() &&
            result.lastBlurb_ != com.appspot.swisscodemonkeys.client.Ratings.Blurb.getDefaultInstance()) {
          result.lastBlurb_ =
            com.appspot.swisscodemonkeys.client.Ratings.Blurb.newBuilder(result.lastBlurb_).mergeFrom(value).buildPartial();
        } else {
          result.lastBlurb_ = value;
        }
        result.hasLastBlurb = true;
        return this;
      }
      /**
       * Goes back to the default Blurb rather than null, so getLastBlurb() stays safe to chain.
       */
      public Builder clearLastBlurb() {
        result.hasLastBlurb = false;
        result.lastBlurb_ = com.appspot.swisscodemonkeys.client.Ratings.Blurb.getDefaultInstance();
        return this;
      }

      // optional string id = 20;
      public boolean hasId() {
        return result.hasId();
      }
      public java.lang.String getId() {
        return result.getId();
      }
      /**
       * Same null rule as the other string setters. Field 20 is written last by writeTo.
       */
      public Builder setId(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasId = true;
        result.id_ = value;
        return this;
      }
      public Builder clearId() {
        result.hasId = false;
        result.id_ = getDefaultInstance().getId();
        return this;
      }

    }

    static {
      // The order matters. defaultInstance must be assigned before initFields runs, because
      // initFields reads getDefaultInstance(); for Blurb this makes the default instance's
      // lastBlurb_ point to itself.
      defaultInstance = new Blurb(true);
      // Makes sure Ratings itself is loaded before this default instance is handed out.
      com.appspot.swisscodemonkeys.client.Ratings.internalForceInit();
      defaultInstance.initFields();
    }
  }

  /**
   * One list of blurbs, the category it is for and the token of the next page.
   */
  public static final class BlurbList extends
      com.google.protobuf.GeneratedMessageLite {
    // Use BlurbList.newBuilder() to construct.
    private BlurbList() {
      // A builder's new result starts here; BlurbList has no message-typed singular field, so
      // initFields has nothing to set.
      initFields();
    }
    /**
     * Used only by the static block to make the default instance.
     */
    private BlurbList(boolean noInit) {}

    private static final BlurbList defaultInstance;
    public static BlurbList getDefaultInstance() {
      return defaultInstance;
    }

    public BlurbList getDefaultInstanceForType() {
      return defaultInstance;
    }

    // repeated Blurb list = 1;
    public static final int LIST_FIELD_NUMBER = 1;
    /**
     * Starts as the shared immutable empty list. The builder swaps in an ArrayList on the first
     * add, and buildPartial wraps it unmodifiable, so callers cannot change a built BlurbList's
     * list.
     */
    private java.util.List<com.appspot.swisscodemonkeys.client.Ratings.Blurb> list_ =
      java.util.Collections.emptyList();
    /**
     * Returns the stored list itself. On a built message that is the shared empty list or an
     * unmodifiable view.
     */
    public java.util.List<com.appspot.swisscodemonkeys.client.Ratings.Blurb> getListList() {
      return list_;
    }
    public int getListCount() { return list_.size(); }
    /**
     * As with any List.get, an index below 0 or at or above getListCount() throws
     * IndexOutOfBoundsException.
     */
    public com.appspot.swisscodemonkeys.client.Ratings.Blurb getList(int index) {
      return list_.get(index);
    }

    // optional int64 category = 2;
    public static final int CATEGORY_FIELD_NUMBER = 2;
    private boolean hasCategory;
    private long category_ = 0L;
    public boolean hasCategory() { return hasCategory; }
    public long getCategory() { return category_; }

    // optional string next = 3;
    public static final int NEXT_FIELD_NUMBER = 3;
    private boolean hasNext;
    /**
     * Unset reads back as the field initializer's value. hasNext() tells whether a value was set
     * or parsed at all.
     */
    private java.lang.String next_ = "";
    public boolean hasNext() { return hasNext; }
    public java.lang.String getNext() { return next_; }

    /**
     * Nothing to set: the list and the scalars get their defaults from their field initializers.
     */
    private void initFields() {
    }
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      // Each element is its own record under tag 10, written in list order. An empty list writes
      // nothing, so it cannot be told from an absent list.
      for (com.appspot.swisscodemonkeys.client.Ratings.Blurb element : getListList()) {
        output.writeMessage(1, element);
      }
      if (hasCategory()) {
        output.writeInt64(2, getCategory());
      }
      if (hasNext()) {
        output.writeString(3, getNext());
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // One computeMessageSize per element. Two Blurbs of 6 and 10 bytes give (1 + 1 + 6) + (1 + 1
      // + 10) = 20.
      for (com.appspot.swisscodemonkeys.client.Ratings.Blurb element : getListList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, element);
      }
      if (hasCategory()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(2, getCategory());
      }
      // A next token of "p2" adds 1 + 1 + 2 = 4 bytes.
      if (hasNext()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getNext());
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Same parse path as Blurb: builder, mergeFrom, buildParsed. The elements keep the order they
     * had on the wire.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbList parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbList parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbList parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbList parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbList parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbList parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null when the stream ends before the length prefix, and otherwise reads one
     * length-prefixed BlurbList.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbList parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbList parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbList parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbList parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies the prototype's elements into a new ArrayList, so adding to the builder leaves the
     * prototype's list alone.
     */
    public static Builder newBuilder(com.appspot.swisscodemonkeys.client.Ratings.BlurbList prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.appspot.swisscodemonkeys.client.Ratings.BlurbList, Builder> {
      /**
       * The message under construction. Its list is growable only while it is held here.
       */
      private com.appspot.swisscodemonkeys.client.Ratings.BlurbList result;

      // Construct using com.appspot.swisscodemonkeys.client.Ratings.BlurbList.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.appspot.swisscodemonkeys.client.Ratings.BlurbList();
        return builder;
      }

      protected com.appspot.swisscodemonkeys.client.Ratings.BlurbList internalGetResult() {
        return result;
      }

      /**
       * After clear() the list is the shared empty list again, and category and next are unset.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.appspot.swisscodemonkeys.client.Ratings.BlurbList();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public com.appspot.swisscodemonkeys.client.Ratings.BlurbList getDefaultInstanceForType() {
        return com.appspot.swisscodemonkeys.client.Ratings.BlurbList.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * Always reduces to buildPartial(), since no field is required.
       */
      public com.appspot.swisscodemonkeys.client.Ratings.BlurbList build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private com.appspot.swisscodemonkeys.client.Ratings.BlurbList buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      public com.appspot.swisscodemonkeys.client.Ratings.BlurbList buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Collections.emptyList() returns the EMPTY_LIST singleton, so a list that was never
        // touched stays as it is. Only a list the builder created gets wrapped, which keeps
        // callers of getListList() from changing the built message.
        if (result.list_ != java.util.Collections.EMPTY_LIST) {
          result.list_ =
            java.util.Collections.unmodifiableList(result.list_);
        }
        com.appspot.swisscodemonkeys.client.Ratings.BlurbList returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(com.appspot.swisscodemonkeys.client.Ratings.BlurbList other) {
        if (other == com.appspot.swisscodemonkeys.client.Ratings.BlurbList.getDefaultInstance()) return this;
        // Appends other's blurbs after this builder's, so [a] merged with [b, c] gives [a, b, c].
        // The shared empty list cannot grow, so it is swapped for an ArrayList before the first
        // addAll.
        if (!other.list_.isEmpty()) {
          if (result.list_.isEmpty()) {
            result.list_ = new java.util.ArrayList<com.appspot.swisscodemonkeys.client.Ratings.Blurb>();
          }
          result.list_.addAll(other.list_);
        }
        // Scalars set on other overwrite; a category set here but not on other survives the merge.
        if (other.hasCategory()) {
          setCategory(other.getCategory());
        }
        if (other.hasNext()) {
          setNext(other.getNext());
        }
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // Field 1, length-prefixed. Each record is one Blurb, parsed by its own sub-builder
            // and appended, so three field-1 records give a list of three in wire order.
            case 10: {
              com.appspot.swisscodemonkeys.client.Ratings.Blurb.Builder subBuilder = com.appspot.swisscodemonkeys.client.Ratings.Blurb.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addList(subBuilder.buildPartial());
              break;
            }
            // 16 = (2 << 3) | 0: the category as a 64-bit varint.
            case 16: {
              setCategory(input.readInt64());
              break;
            }
            // 26 = (3 << 3) | 2: next as a length-prefixed string. A later record overwrites an
            // earlier one.
            case 26: {
              setNext(input.readString());
              break;
            }
          }
        }
      }


      // repeated Blurb list = 1;
      public java.util.List<com.appspot.swisscodemonkeys.client.Ratings.Blurb> getListList() {
        // A read-only view over the builder's list, so changes must go through setList, addList
        // and the like. The view reflects later adds made in place.
        return java.util.Collections.unmodifiableList(result.list_);
      }
      public int getListCount() {
        return result.getListCount();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.Blurb getList(int index) {
        return result.getList(index);
      }
      /**
       * Replaces the element at index without growing the list. The index must be below
       * getListCount(), and any index fails while the list is still the shared empty one.
       */
      public Builder setList(int index, com.appspot.swisscodemonkeys.client.Ratings.Blurb value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.list_.set(index, value);
        return this;
      }
      public Builder setList(int index, com.appspot.swisscodemonkeys.client.Ratings.Blurb.Builder builderForValue) {
        result.list_.set(index, builderForValue.build());
        return this;
      }
      /**
       * Swaps the shared empty list for an ArrayList before the first add. The test is isEmpty()
       * rather than identity, so an empty ArrayList is simply replaced by another.
       */
      public Builder addList(com.appspot.swisscodemonkeys.client.Ratings.Blurb value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.list_.isEmpty()) {
          result.list_ = new java.util.ArrayList<com.appspot.swisscodemonkeys.client.Ratings.Blurb>();
        }
        result.list_.add(value);
        return this;
      }
      /**
       * Spends builderForValue through build(), then appends the result.
       */
      public Builder addList(com.appspot.swisscodemonkeys.client.Ratings.Blurb.Builder builderForValue) {
        if (result.list_.isEmpty()) {
          result.list_ = new java.util.ArrayList<com.appspot.swisscodemonkeys.client.Ratings.Blurb>();
        }
        result.list_.add(builderForValue.build());
        return this;
      }
      /**
       * The list is made growable first, then the library helper adds the values to it in
       * iteration order.
       */
      public Builder addAllList(
          java.lang.Iterable<? extends com.appspot.swisscodemonkeys.client.Ratings.Blurb> values) {
        if (result.list_.isEmpty()) {
          result.list_ = new java.util.ArrayList<com.appspot.swisscodemonkeys.client.Ratings.Blurb>();
        }
        super.addAll(values, result.list_);
        return this;
      }
      /**
       * Drops every element by going back to the shared empty list. The old list itself is left as
       * it was, so a view taken earlier through getListList() keeps showing the old elements.
       */
      public Builder clearList() {
        result.list_ = java.util.Collections.emptyList();
        return this;
      }

      // optional int64 category = 2;
      public boolean hasCategory() {
        return result.hasCategory();
      }
      public long getCategory() {
        return result.getCategory();
      }
      /**
       * Any long is accepted, and a 0 set here is present and written.
       */
      public Builder setCategory(long value) {
        result.hasCategory = true;
        result.category_ = value;
        return this;
      }
      public Builder clearCategory() {
        result.hasCategory = false;
        result.category_ = 0L;
        return this;
      }

      // optional string next = 3;
      public boolean hasNext() {
        return result.hasNext();
      }
      public java.lang.String getNext() {
        return result.getNext();
      }
      /**
       * Null is rejected. clearNext() is the way to mark that there is no next token.
       */
      public Builder setNext(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasNext = true;
        result.next_ = value;
        return this;
      }
      public Builder clearNext() {
        result.hasNext = false;
        result.next_ = getDefaultInstance().getNext();
        return this;
      }

    }

    static {
      // BlurbList's initFields is empty, so here only the assignment and the forced load of
      // Ratings have an effect.
      defaultInstance = new BlurbList(true);
      com.appspot.swisscodemonkeys.client.Ratings.internalForceInit();
      defaultInstance.initFields();
    }
  }

  /**
   * The lists of one answer.
   */
  public static final class Response extends
      com.google.protobuf.GeneratedMessageLite {
    // Use Response.newBuilder() to construct.
    private Response() {
      // Starts a builder's result with the shared empty list of lists.
      initFields();
    }
    private Response(boolean noInit) {}

    private static final Response defaultInstance;
    public static Response getDefaultInstance() {
      return defaultInstance;
    }

    public Response getDefaultInstanceForType() {
      return defaultInstance;
    }

    // repeated BlurbList blurb_list = 1;
    public static final int BLURB_LIST_FIELD_NUMBER = 1;
    /**
     * A repeated BlurbList, so one answer can carry several lists, each with its own category and
     * next token. Like the other lists, it stays the shared empty list until something is added.
     */
    private java.util.List<com.appspot.swisscodemonkeys.client.Ratings.BlurbList> blurbList_ =
      java.util.Collections.emptyList();
    /**
     * Returns the stored list: the shared empty list or the unmodifiable wrapper from
     * buildPartial.
     */
    public java.util.List<com.appspot.swisscodemonkeys.client.Ratings.BlurbList> getBlurbListList() {
      return blurbList_;
    }
    public int getBlurbListCount() { return blurbList_.size(); }
    public com.appspot.swisscodemonkeys.client.Ratings.BlurbList getBlurbList(int index) {
      return blurbList_.get(index);
    }

    private void initFields() {
    }
    /**
     * No required fields, so every Response is initialized.
     */
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      // One tag-10 record per BlurbList, each holding its Blurbs one level deeper.
      for (com.appspot.swisscodemonkeys.client.Ratings.BlurbList element : getBlurbListList()) {
        output.writeMessage(1, element);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Each computeMessageSize call computes and caches the nested BlurbList's size, which in
      // turn caches its Blurbs. writeTo's call therefore fills every level before any bytes go
      // out.
      for (com.appspot.swisscodemonkeys.client.Ratings.BlurbList element : getBlurbListList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, element);
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses by merging the input into a new builder; an empty byte string gives a Response with
     * no lists.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.Response parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Response parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Response parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Response parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Response parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Response parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Null only at a clean end of stream before the length prefix. A truncated message throws
     * instead.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.Response parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Response parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Response parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Response parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * The copy gets its own list holding the prototype's BlurbList objects, which are shared
     * because they no longer change.
     */
    public static Builder newBuilder(com.appspot.swisscodemonkeys.client.Ratings.Response prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.appspot.swisscodemonkeys.client.Ratings.Response, Builder> {
      /**
       * The Response under construction, or null once built.
       */
      private com.appspot.swisscodemonkeys.client.Ratings.Response result;

      // Construct using com.appspot.swisscodemonkeys.client.Ratings.Response.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.appspot.swisscodemonkeys.client.Ratings.Response();
        return builder;
      }

      protected com.appspot.swisscodemonkeys.client.Ratings.Response internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.appspot.swisscodemonkeys.client.Ratings.Response();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public com.appspot.swisscodemonkeys.client.Ratings.Response getDefaultInstanceForType() {
        return com.appspot.swisscodemonkeys.client.Ratings.Response.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.Response build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private com.appspot.swisscodemonkeys.client.Ratings.Response buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      public com.appspot.swisscodemonkeys.client.Ratings.Response buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Wraps only a list the builder created, and leaves the shared empty list as it is.
        if (result.blurbList_ != java.util.Collections.EMPTY_LIST) {
          result.blurbList_ =
            java.util.Collections.unmodifiableList(result.blurbList_);
        }
        com.appspot.swisscodemonkeys.client.Ratings.Response returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(com.appspot.swisscodemonkeys.client.Ratings.Response other) {
        if (other == com.appspot.swisscodemonkeys.client.Ratings.Response.getDefaultInstance()) return this;
        // Appends other's lists after this builder's and keeps both orders. An empty list on other
        // changes nothing.
        if (!other.blurbList_.isEmpty()) {
          if (result.blurbList_.isEmpty()) {
            result.blurbList_ = new java.util.ArrayList<com.appspot.swisscodemonkeys.client.Ratings.BlurbList>();
          }
          result.blurbList_.addAll(other.blurbList_);
        }
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // Each field-1 record is a whole BlurbList. Its own mergeFrom reads the Blurbs inside,
            // and the finished list is appended here.
            case 10: {
              com.appspot.swisscodemonkeys.client.Ratings.BlurbList.Builder subBuilder = com.appspot.swisscodemonkeys.client.Ratings.BlurbList.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addBlurbList(subBuilder.buildPartial());
              break;
            }
          }
        }
      }


      // repeated BlurbList blurb_list = 1;
      public java.util.List<com.appspot.swisscodemonkeys.client.Ratings.BlurbList> getBlurbListList() {
        // A read-only view. Changes go through the set, add and clear methods.
        return java.util.Collections.unmodifiableList(result.blurbList_);
      }
      public int getBlurbListCount() {
        return result.getBlurbListCount();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.BlurbList getBlurbList(int index) {
        return result.getBlurbList(index);
      }
      /**
       * Index must be below getBlurbListCount(); the list does not grow.
       */
      public Builder setBlurbList(int index, com.appspot.swisscodemonkeys.client.Ratings.BlurbList value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.blurbList_.set(index, value);
        return this;
      }
      public Builder setBlurbList(int index, com.appspot.swisscodemonkeys.client.Ratings.BlurbList.Builder builderForValue) {
        result.blurbList_.set(index, builderForValue.build());
        return this;
      }
      /**
       * Null is rejected before the list is made growable, so a failed add leaves the list as it
       * was.
       */
      public Builder addBlurbList(com.appspot.swisscodemonkeys.client.Ratings.BlurbList value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.blurbList_.isEmpty()) {
          result.blurbList_ = new java.util.ArrayList<com.appspot.swisscodemonkeys.client.Ratings.BlurbList>();
        }
        result.blurbList_.add(value);
        return this;
      }
      public Builder addBlurbList(com.appspot.swisscodemonkeys.client.Ratings.BlurbList.Builder builderForValue) {
        if (result.blurbList_.isEmpty()) {
          result.blurbList_ = new java.util.ArrayList<com.appspot.swisscodemonkeys.client.Ratings.BlurbList>();
        }
        result.blurbList_.add(builderForValue.build());
        return this;
      }
      /**
       * Makes the list growable, then lets the library helper add the values in order.
       */
      public Builder addAllBlurbList(
          java.lang.Iterable<? extends com.appspot.swisscodemonkeys.client.Ratings.BlurbList> values) {
        if (result.blurbList_.isEmpty()) {
          result.blurbList_ = new java.util.ArrayList<com.appspot.swisscodemonkeys.client.Ratings.BlurbList>();
        }
        super.addAll(values, result.blurbList_);
        return this;
      }
      /**
       * Resets to the shared empty list. Views taken earlier keep the old elements.
       */
      public Builder clearBlurbList() {
        result.blurbList_ = java.util.Collections.emptyList();
        return this;
      }

    }

    static {
      // Response has no fields that need initFields, so the default instance is complete once
      // assigned.
      defaultInstance = new Response(true);
      com.appspot.swisscodemonkeys.client.Ratings.internalForceInit();
      defaultInstance.initFields();
    }
  }

  /**
   * What a user tells about himself.
   */
  public static final class UserProfile extends
      com.google.protobuf.GeneratedMessageLite {
    // Use UserProfile.newBuilder() to construct.
    private UserProfile() {
      // Builder results go through initFields, which sets gender_ to MALE.
      initFields();
    }
    private UserProfile(boolean noInit) {}

    private static final UserProfile defaultInstance;
    public static UserProfile getDefaultInstance() {
      return defaultInstance;
    }

    public UserProfile getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Two wire numbers, 0 and 1. valueOf(int) returns null for any other number, and the parser
     * uses that to drop values it does not know.
     */
    public enum Gender
        implements com.google.protobuf.Internal.EnumLite {
      /**
       * The first argument is the position in the declaration, the second the number sent on the
       * wire. Here they coincide.
       */
      MALE(0, 0),
      FEMALE(1, 1),
      ;

      /**
       * The wire number, which writeTo and getSerializedSize use.
       */
      public final int getNumber() { return value; }

      public static Gender valueOf(int value) {
        switch (value) {
          case 0: return MALE;
          case 1: return FEMALE;
          default: return null;
        }
      }

      public static com.google.protobuf.Internal.EnumLiteMap<Gender>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Lets the protobuf library turn a number into a Gender. It delegates to valueOf, so unknown
       * numbers map to null.
       */
      private static com.google.protobuf.Internal.EnumLiteMap<Gender>
          internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<Gender>() {
              public Gender findValueByNumber(int number) {
                return Gender.valueOf(number);
              }
            };

      /**
       * Position in the declaration, kept next to the wire number.
       */
      private final int index;
      private final int value;
      private Gender(int index, int value) {
        this.index = index;
        this.value = value;
      }
    }

    // optional int32 user_id = 1;
    public static final int USER_ID_FIELD_NUMBER = 1;
    private boolean hasUserId;
    /**
     * An int32 varint: an id up to 127 costs two bytes with its tag, and a negative one costs
     * eleven.
     */
    private int userId_ = 0;
    public boolean hasUserId() { return hasUserId; }
    public int getUserId() { return userId_; }

    // optional string nickname = 2;
    public static final int NICKNAME_FIELD_NUMBER = 2;
    private boolean hasNickname;
    private java.lang.String nickname_ = "";
    public boolean hasNickname() { return hasNickname; }
    public java.lang.String getNickname() { return nickname_; }

    // optional string about = 3;
    public static final int ABOUT_FIELD_NUMBER = 3;
    private boolean hasAbout;
    private java.lang.String about_ = "";
    public boolean hasAbout() { return hasAbout; }
    public java.lang.String getAbout() { return about_; }

    // optional Gender gender = 4;
    public static final int GENDER_FIELD_NUMBER = 4;
    private boolean hasGender;
    /**
     * No initializer: initFields sets MALE. An unset gender therefore reads as MALE, and only
     * hasGender() tells it apart from an explicit MALE.
     */
    private com.appspot.swisscodemonkeys.client.Ratings.UserProfile.Gender gender_;
    public boolean hasGender() { return hasGender; }
    public com.appspot.swisscodemonkeys.client.Ratings.UserProfile.Gender getGender() { return gender_; }

    // optional int32 age = 5;
    public static final int AGE_FIELD_NUMBER = 5;
    private boolean hasAge;
    /**
     * Stored as given. The message puts no range on the age.
     */
    private int age_ = 0;
    public boolean hasAge() { return hasAge; }
    public int getAge() { return age_; }

    // optional string image_url = 6;
    public static final int IMAGE_URL_FIELD_NUMBER = 6;
    private boolean hasImageUrl;
    private java.lang.String imageUrl_ = "";
    public boolean hasImageUrl() { return hasImageUrl; }
    public java.lang.String getImageUrl() { return imageUrl_; }

    // optional int64 birthday = 7;
    public static final int BIRTHDAY_FIELD_NUMBER = 7;
    private boolean hasBirthday;
    /**
     * A 64-bit varint under tag 56. Like every unset number, it reads as 0 until set.
     */
    private long birthday_ = 0L;
    public boolean hasBirthday() { return hasBirthday; }
    public long getBirthday() { return birthday_; }

    /**
     * Without this, getGender() on a new instance would return null.
     */
    private void initFields() {
      gender_ = com.appspot.swisscodemonkeys.client.Ratings.UserProfile.Gender.MALE;
    }
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasUserId()) {
        output.writeInt32(1, getUserId());
      }
      if (hasNickname()) {
        output.writeString(2, getNickname());
      }
      if (hasAbout()) {
        output.writeString(3, getAbout());
      }
      if (hasGender()) {
        // Enums go out as the varint of getNumber(), so FEMALE is tag 32 followed by 1, two bytes.
        output.writeEnum(4, getGender().getNumber());
      }
      if (hasAge()) {
        output.writeInt32(5, getAge());
      }
      if (hasImageUrl()) {
        output.writeString(6, getImageUrl());
      }
      if (hasBirthday()) {
        output.writeInt64(7, getBirthday());
      }
    }

    private int memoizedSerializedSize = -1;
    /**
     * For example, userId 5 and nickname "ab" give (1 + 1) + (1 + 1 + 2) = 6, which is then
     * cached.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (hasUserId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(1, getUserId());
      }
      if (hasNickname()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getNickname());
      }
      if (hasAbout()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getAbout());
      }
      if (hasGender()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(4, getGender().getNumber());
      }
      if (hasAge()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(5, getAge());
      }
      if (hasImageUrl()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(6, getImageUrl());
      }
      if (hasBirthday()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(7, getBirthday());
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Same parse path as the other messages. Unknown gender numbers are dropped during mergeFrom.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.UserProfile parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.UserProfile parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.UserProfile parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.UserProfile parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.UserProfile parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.UserProfile parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads one length-prefixed UserProfile, or returns null at a clean end of stream.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.UserProfile parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.UserProfile parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.UserProfile parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.UserProfile parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies the set fields, gender included, into a new builder.
     */
    public static Builder newBuilder(com.appspot.swisscodemonkeys.client.Ratings.UserProfile prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.appspot.swisscodemonkeys.client.Ratings.UserProfile, Builder> {
      /**
       * The UserProfile under construction, or null once built.
       */
      private com.appspot.swisscodemonkeys.client.Ratings.UserProfile result;

      // Construct using com.appspot.swisscodemonkeys.client.Ratings.UserProfile.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.appspot.swisscodemonkeys.client.Ratings.UserProfile();
        return builder;
      }

      protected com.appspot.swisscodemonkeys.client.Ratings.UserProfile internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.appspot.swisscodemonkeys.client.Ratings.UserProfile();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public com.appspot.swisscodemonkeys.client.Ratings.UserProfile getDefaultInstanceForType() {
        return com.appspot.swisscodemonkeys.client.Ratings.UserProfile.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.UserProfile build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private com.appspot.swisscodemonkeys.client.Ratings.UserProfile buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      /**
       * No lists to wrap, so the result is handed out as it is.
       */
      public com.appspot.swisscodemonkeys.client.Ratings.UserProfile buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.appspot.swisscodemonkeys.client.Ratings.UserProfile returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * Each field set on other overwrites this builder's value. A nickname unset on other keeps
       * the one set here.
       */
      public Builder mergeFrom(com.appspot.swisscodemonkeys.client.Ratings.UserProfile other) {
        if (other == com.appspot.swisscodemonkeys.client.Ratings.UserProfile.getDefaultInstance()) return this;
        if (other.hasUserId()) {
          setUserId(other.getUserId());
        }
        if (other.hasNickname()) {
          setNickname(other.getNickname());
        }
        if (other.hasAbout()) {
          setAbout(other.getAbout());
        }
        // The enum constant is copied as is, so no number lookup is needed.
        if (other.hasGender()) {
          setGender(other.getGender());
        }
        if (other.hasAge()) {
          setAge(other.getAge());
        }
        if (other.hasImageUrl()) {
          setImageUrl(other.getImageUrl());
        }
        if (other.hasBirthday()) {
          setBirthday(other.getBirthday());
        }
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // 8 = (1 << 3) | 0: the user id as a varint.
            case 8: {
              setUserId(input.readInt32());
              break;
            }
            case 18: {
              setNickname(input.readString());
              break;
            }
            case 26: {
              setAbout(input.readString());
              break;
            }
            // 32 = (4 << 3) | 0. The number is read first and stored only if valueOf knows it. A
            // gender of 2 on the wire leaves hasGender() false and getGender() returning MALE, and
            // the value is lost.
            case 32: {
              int rawValue = input.readEnum();
              com.appspot.swisscodemonkeys.client.Ratings.UserProfile.Gender value = com.appspot.swisscodemonkeys.client.Ratings.UserProfile.Gender.valueOf(rawValue);
              if (value != null) {
                setGender(value);
              }
              break;
            }
            case 40: {
              setAge(input.readInt32());
              break;
            }
            case 50: {
              setImageUrl(input.readString());
              break;
            }
            // 56 = (7 << 3) | 0: the birthday as a 64-bit varint.
            case 56: {
              setBirthday(input.readInt64());
              break;
            }
          }
        }
      }


      // optional int32 user_id = 1;
      public boolean hasUserId() {
        return result.hasUserId();
      }
      public int getUserId() {
        return result.getUserId();
      }
      /**
       * A 0 set here counts as present and is written.
       */
      public Builder setUserId(int value) {
        result.hasUserId = true;
        result.userId_ = value;
        return this;
      }
      public Builder clearUserId() {
        result.hasUserId = false;
        result.userId_ = 0;
        return this;
      }

      // optional string nickname = 2;
      public boolean hasNickname() {
        return result.hasNickname();
      }
      public java.lang.String getNickname() {
        return result.getNickname();
      }
      public Builder setNickname(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasNickname = true;
        result.nickname_ = value;
        return this;
      }
      public Builder clearNickname() {
        result.hasNickname = false;
        result.nickname_ = getDefaultInstance().getNickname();
        return this;
      }

      // optional string about = 3;
      public boolean hasAbout() {
        return result.hasAbout();
      }
      public java.lang.String getAbout() {
        return result.getAbout();
      }
      public Builder setAbout(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasAbout = true;
        result.about_ = value;
        return this;
      }
      public Builder clearAbout() {
        result.hasAbout = false;
        result.about_ = getDefaultInstance().getAbout();
        return this;
      }

      // optional Gender gender = 4;
      public boolean hasGender() {
        return result.hasGender();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.UserProfile.Gender getGender() {
        return result.getGender();
      }
      /**
       * Null is rejected. clearGender() unsets the field.
       */
      public Builder setGender(com.appspot.swisscodemonkeys.client.Ratings.UserProfile.Gender value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasGender = true;
        result.gender_ = value;
        return this;
      }
      /**
       * Resets to MALE, the value initFields gives, so a cleared gender reads like an unset one.
       */
      public Builder clearGender() {
        result.hasGender = false;
        result.gender_ = com.appspot.swisscodemonkeys.client.Ratings.UserProfile.Gender.MALE;
        return this;
      }

      // optional int32 age = 5;
      public boolean hasAge() {
        return result.hasAge();
      }
      public int getAge() {
        return result.getAge();
      }
      public Builder setAge(int value) {
        result.hasAge = true;
        result.age_ = value;
        return this;
      }
      public Builder clearAge() {
        result.hasAge = false;
        result.age_ = 0;
        return this;
      }

      // optional string image_url = 6;
      public boolean hasImageUrl() {
        return result.hasImageUrl();
      }
      public java.lang.String getImageUrl() {
        return result.getImageUrl();
      }
      public Builder setImageUrl(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasImageUrl = true;
        result.imageUrl_ = value;
        return this;
      }
      public Builder clearImageUrl() {
        result.hasImageUrl = false;
        result.imageUrl_ = getDefaultInstance().getImageUrl();
        return this;
      }

      // optional int64 birthday = 7;
      public boolean hasBirthday() {
        return result.hasBirthday();
      }
      public long getBirthday() {
        return result.getBirthday();
      }
      /**
       * Any long is kept as given.
       */
      public Builder setBirthday(long value) {
        result.hasBirthday = true;
        result.birthday_ = value;
        return this;
      }
      public Builder clearBirthday() {
        result.hasBirthday = false;
        result.birthday_ = 0L;
        return this;
      }

    }

    static {
      // initFields gives the default instance MALE for gender_. Without that call, getGender() on
      // the default would return null.
      defaultInstance = new UserProfile(true);
      com.appspot.swisscodemonkeys.client.Ratings.internalForceInit();
      defaultInstance.initFields();
    }
  }

  /**
   * A thread title and whether the server takes it.
   */
  public static final class ChannelTitle extends
      com.google.protobuf.GeneratedMessageLite {
    // Use ChannelTitle.newBuilder() to construct.
    private ChannelTitle() {
      // Builder results start here with title, ok and error unset.
      initFields();
    }
    private ChannelTitle(boolean noInit) {}

    private static final ChannelTitle defaultInstance;
    public static ChannelTitle getDefaultInstance() {
      return defaultInstance;
    }

    public ChannelTitle getDefaultInstanceForType() {
      return defaultInstance;
    }

    // optional string title = 1;
    public static final int TITLE_FIELD_NUMBER = 1;
    /**
     * Tag 10. Unset reads back as the field initializer's value.
     */
    private boolean hasTitle;
    private java.lang.String title_ = "";
    public boolean hasTitle() { return hasTitle; }
    public java.lang.String getTitle() { return title_; }

    // optional bool ok = 2;
    public static final int OK_FIELD_NUMBER = 2;
    /**
     * Defaults to false, so a parsed ChannelTitle without field 2 reads as not ok. hasOk() tells
     * that apart from an explicit false.
     */
    private boolean hasOk;
    private boolean ok_ = false;
    public boolean hasOk() { return hasOk; }
    public boolean getOk() { return ok_; }

    // optional string error = 3;
    public static final int ERROR_FIELD_NUMBER = 3;
    /**
     * Tag 26, read back as the initializer's value when unset.
     */
    private boolean hasError;
    private java.lang.String error_ = "";
    public boolean hasError() { return hasError; }
    public java.lang.String getError() { return error_; }

    private void initFields() {
    }
    public final boolean isInitialized() {
      return true;
    }

    /**
     * Writes title, ok and error in that order, each only if set.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasTitle()) {
        output.writeString(1, getTitle());
      }
      if (hasOk()) {
        output.writeBool(2, getOk());
      }
      if (hasError()) {
        output.writeString(3, getError());
      }
    }

    private int memoizedSerializedSize = -1;
    /**
     * For example, title "ab" and ok true give (1 + 1 + 2) + (1 + 1) = 6.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (hasTitle()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getTitle());
      }
      if (hasOk()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(2, getOk());
      }
      if (hasError()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getError());
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Merges the bytes into a new builder. Fields missing on the wire stay unset.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Null only when the stream ends before the length prefix.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies whichever of title, ok and error are set.
     */
    public static Builder newBuilder(com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle, Builder> {
      /**
       * The ChannelTitle under construction, or null once built.
       */
      private com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle result;

      // Construct using com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle();
        return builder;
      }

      protected com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle getDefaultInstanceForType() {
        return com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      /**
       * Hands the result over and nulls it; a second call throws.
       */
      public com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * When title, ok and error come from different messages, a merge can combine an ok from one
       * with an error from another.
       */
      public Builder mergeFrom(com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle other) {
        if (other == com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle.getDefaultInstance()) return this;
        if (other.hasTitle()) {
          setTitle(other.getTitle());
        }
        if (other.hasOk()) {
          setOk(other.getOk());
        }
        if (other.hasError()) {
          setError(other.getError());
        }
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // 10 = (1 << 3) | 2: the title as a string.
            case 10: {
              setTitle(input.readString());
              break;
            }
            // 16 = (2 << 3) | 0: ok as a one-byte varint.
            case 16: {
              setOk(input.readBool());
              break;
            }
            // 26 = (3 << 3) | 2: the error as a string.
            case 26: {
              setError(input.readString());
              break;
            }
          }
        }
      }


      // optional string title = 1;
      public boolean hasTitle() {
        return result.hasTitle();
      }
      public java.lang.String getTitle() {
        return result.getTitle();
      }
      public Builder setTitle(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasTitle = true;
        result.title_ = value;
        return this;
      }
      public Builder clearTitle() {
        result.hasTitle = false;
        result.title_ = getDefaultInstance().getTitle();
        return this;
      }

      // optional bool ok = 2;
      public boolean hasOk() {
        return result.hasOk();
      }
      public boolean getOk() {
        return result.getOk();
      }
      /**
       * A false set here is present and written. clearOk() is the way to drop the field.
       */
      public Builder setOk(boolean value) {
        result.hasOk = true;
        result.ok_ = value;
        return this;
      }
      public Builder clearOk() {
        result.hasOk = false;
        result.ok_ = false;
        return this;
      }

      // optional string error = 3;
      public boolean hasError() {
        return result.hasError();
      }
      public java.lang.String getError() {
        return result.getError();
      }
      /**
       * Null is rejected. clearError() unsets the field.
       */
      public Builder setError(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasError = true;
        result.error_ = value;
        return this;
      }
      public Builder clearError() {
        result.hasError = false;
        result.error_ = getDefaultInstance().getError();
        return this;
      }

    }

    static {
      // No message-typed field, so initFields has nothing to do for the default instance.
      defaultInstance = new ChannelTitle(true);
      com.appspot.swisscodemonkeys.client.Ratings.internalForceInit();
      defaultInstance.initFields();
    }
  }

  /**
   * The categories under one parent.
   */
  public static final class CategoryList extends
      com.google.protobuf.GeneratedMessageLite {
    // Use CategoryList.newBuilder() to construct.
    private CategoryList() {
      // Starts a builder's result with the shared empty category list.
      initFields();
    }
    private CategoryList(boolean noInit) {}

    private static final CategoryList defaultInstance;
    public static CategoryList getDefaultInstance() {
      return defaultInstance;
    }

    public CategoryList getDefaultInstanceForType() {
      return defaultInstance;
    }

    // repeated Category category = 1;
    public static final int CATEGORY_FIELD_NUMBER = 1;
    /**
     * Repeated Category under field 1. It is the shared immutable empty list until the builder
     * adds to it.
     */
    private java.util.List<com.appspot.swisscodemonkeys.client.Ratings.Category> category_ =
      java.util.Collections.emptyList();
    /**
     * Returns the stored list, which is unmodifiable on a built message.
     */
    public java.util.List<com.appspot.swisscodemonkeys.client.Ratings.Category> getCategoryList() {
      return category_;
    }
    public int getCategoryCount() { return category_.size(); }
    /**
     * Returns an element of the repeated list, not a scalar. Valid indexes run from 0 to
     * getCategoryCount() - 1.
     */
    public com.appspot.swisscodemonkeys.client.Ratings.Category getCategory(int index) {
      return category_.get(index);
    }

    private void initFields() {
    }
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      // One tag-10 record per Category, in list order.
      for (com.appspot.swisscodemonkeys.client.Ratings.Category element : getCategoryList()) {
        output.writeMessage(1, element);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Three categories of 4, 5 and 9 bytes give (1 + 1 + 4) + (1 + 1 + 5) + (1 + 1 + 9) = 23.
      for (com.appspot.swisscodemonkeys.client.Ratings.Category element : getCategoryList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, element);
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Categories are appended in wire order while parsing.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.CategoryList parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.CategoryList parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.CategoryList parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.CategoryList parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.CategoryList parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.CategoryList parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads one length-prefixed CategoryList, or returns null at a clean end of stream.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.CategoryList parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.CategoryList parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.CategoryList parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.CategoryList parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * The copy gets its own list holding the same Category objects.
     */
    public static Builder newBuilder(com.appspot.swisscodemonkeys.client.Ratings.CategoryList prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.appspot.swisscodemonkeys.client.Ratings.CategoryList, Builder> {
      /**
       * The CategoryList under construction, or null once built.
       */
      private com.appspot.swisscodemonkeys.client.Ratings.CategoryList result;

      // Construct using com.appspot.swisscodemonkeys.client.Ratings.CategoryList.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.appspot.swisscodemonkeys.client.Ratings.CategoryList();
        return builder;
      }

      protected com.appspot.swisscodemonkeys.client.Ratings.CategoryList internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.appspot.swisscodemonkeys.client.Ratings.CategoryList();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public com.appspot.swisscodemonkeys.client.Ratings.CategoryList getDefaultInstanceForType() {
        return com.appspot.swisscodemonkeys.client.Ratings.CategoryList.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.CategoryList build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private com.appspot.swisscodemonkeys.client.Ratings.CategoryList buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      public com.appspot.swisscodemonkeys.client.Ratings.CategoryList buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Leaves the shared empty list as it is and wraps any other list, so callers cannot change
        // a built CategoryList.
        if (result.category_ != java.util.Collections.EMPTY_LIST) {
          result.category_ =
            java.util.Collections.unmodifiableList(result.category_);
        }
        com.appspot.swisscodemonkeys.client.Ratings.CategoryList returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(com.appspot.swisscodemonkeys.client.Ratings.CategoryList other) {
        if (other == com.appspot.swisscodemonkeys.client.Ratings.CategoryList.getDefaultInstance()) return this;
        // Appends other's categories after this builder's; an empty list on other changes nothing.
        if (!other.category_.isEmpty()) {
          if (result.category_.isEmpty()) {
            result.category_ = new java.util.ArrayList<com.appspot.swisscodemonkeys.client.Ratings.Category>();
          }
          result.category_.addAll(other.category_);
        }
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // Each field-1 record is one Category, parsed by its own sub-builder, nested last
            // blurb included, and then appended.
            case 10: {
              com.appspot.swisscodemonkeys.client.Ratings.Category.Builder subBuilder = com.appspot.swisscodemonkeys.client.Ratings.Category.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addCategory(subBuilder.buildPartial());
              break;
            }
          }
        }
      }


      // repeated Category category = 1;
      public java.util.List<com.appspot.swisscodemonkeys.client.Ratings.Category> getCategoryList() {
        // A read-only view over the builder's list.
        return java.util.Collections.unmodifiableList(result.category_);
      }
      public int getCategoryCount() {
        return result.getCategoryCount();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.Category getCategory(int index) {
        return result.getCategory(index);
      }
      /**
       * Replaces the element at index. Here the name refers to the list, unlike Category's own
       * fields.
       */
      public Builder setCategory(int index, com.appspot.swisscodemonkeys.client.Ratings.Category value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.category_.set(index, value);
        return this;
      }
      public Builder setCategory(int index, com.appspot.swisscodemonkeys.client.Ratings.Category.Builder builderForValue) {
        result.category_.set(index, builderForValue.build());
        return this;
      }
      /**
       * Null is rejected before the list is made growable.
       */
      public Builder addCategory(com.appspot.swisscodemonkeys.client.Ratings.Category value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.category_.isEmpty()) {
          result.category_ = new java.util.ArrayList<com.appspot.swisscodemonkeys.client.Ratings.Category>();
        }
        result.category_.add(value);
        return this;
      }
      public Builder addCategory(com.appspot.swisscodemonkeys.client.Ratings.Category.Builder builderForValue) {
        if (result.category_.isEmpty()) {
          result.category_ = new java.util.ArrayList<com.appspot.swisscodemonkeys.client.Ratings.Category>();
        }
        result.category_.add(builderForValue.build());
        return this;
      }
      /**
       * Makes the list growable, then adds the values in iteration order.
       */
      public Builder addAllCategory(
          java.lang.Iterable<? extends com.appspot.swisscodemonkeys.client.Ratings.Category> values) {
        if (result.category_.isEmpty()) {
          result.category_ = new java.util.ArrayList<com.appspot.swisscodemonkeys.client.Ratings.Category>();
        }
        super.addAll(values, result.category_);
        return this;
      }
      /**
       * On this message clearCategory empties the repeated list. On BlurbList the method of the
       * same name unsets a scalar.
       */
      public Builder clearCategory() {
        result.category_ = java.util.Collections.emptyList();
        return this;
      }

    }

    static {
      // No message-typed field, so the default instance needs only the assignment.
      defaultInstance = new CategoryList(true);
      com.appspot.swisscodemonkeys.client.Ratings.internalForceInit();
      defaultInstance.initFields();
    }
  }

  /**
   * A category with its size, newest blurb and, for a sub-list, its link.
   */
  public static final class Category extends
      com.google.protobuf.GeneratedMessageLite {
    // Use Category.newBuilder() to construct.
    private Category() {
      // initFields points lastBlurb_ at Blurb's default, so a new Category never holds null there.
      initFields();
    }
    private Category(boolean noInit) {}

    private static final Category defaultInstance;
    public static Category getDefaultInstance() {
      return defaultInstance;
    }

    public Category getDefaultInstanceForType() {
      return defaultInstance;
    }

    // optional string id = 1;
    public static final int ID_FIELD_NUMBER = 1;
    /**
     * A string id under field 1. Blurb's id is field 20, so the two have different tags on the
     * wire.
     */
    private boolean hasId;
    private java.lang.String id_ = "";
    public boolean hasId() { return hasId; }
    public java.lang.String getId() { return id_; }

    // optional string title = 2;
    public static final int TITLE_FIELD_NUMBER = 2;
    private boolean hasTitle;
    private java.lang.String title_ = "";
    public boolean hasTitle() { return hasTitle; }
    public java.lang.String getTitle() { return title_; }

    // optional int32 comment_count = 3;
    public static final int COMMENT_COUNT_FIELD_NUMBER = 3;
    /**
     * An int32 varint under tag 24. It reads as 0 when unset.
     */
    private boolean hasCommentCount;
    private int commentCount_ = 0;
    public boolean hasCommentCount() { return hasCommentCount; }
    public int getCommentCount() { return commentCount_; }

    // optional Blurb last_blurb = 4;
    public static final int LAST_BLURB_FIELD_NUMBER = 4;
    private boolean hasLastBlurb;
    /**
     * Never null after initFields. hasLastBlurb() tells whether a real blurb was set.
     */
    private com.appspot.swisscodemonkeys.client.Ratings.Blurb lastBlurb_;
    public boolean hasLastBlurb() { return hasLastBlurb; }
    public com.appspot.swisscodemonkeys.client.Ratings.Blurb getLastBlurb() { return lastBlurb_; }

    // optional string category_link = 5;
    public static final int CATEGORY_LINK_FIELD_NUMBER = 5;
    private boolean hasCategoryLink;
    /**
     * Tag 42, written only when set. hasCategoryLink() separates a missing link from one that is
     * present.
     */
    private java.lang.String categoryLink_ = "";
    public boolean hasCategoryLink() { return hasCategoryLink; }
    public java.lang.String getCategoryLink() { return categoryLink_; }

    /**
     * Reading Blurb's default here loads Blurb if it has not been loaded yet.
     */
    private void initFields() {
      lastBlurb_ = com.appspot.swisscodemonkeys.client.Ratings.Blurb.getDefaultInstance();
    }
    public final boolean isInitialized() {
      return true;
    }

    /**
     * The size call fills the nested Blurb's cached size before writeMessage needs it for the
     * length prefix.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasId()) {
        output.writeString(1, getId());
      }
      if (hasTitle()) {
        output.writeString(2, getTitle());
      }
      if (hasCommentCount()) {
        output.writeInt32(3, getCommentCount());
      }
      if (hasLastBlurb()) {
        // 34 = (4 << 3) | 2, followed by the nested length and the Blurb's bytes.
        output.writeMessage(4, getLastBlurb());
      }
      if (hasCategoryLink()) {
        output.writeString(5, getCategoryLink());
      }
    }

    private int memoizedSerializedSize = -1;
    /**
     * For example, id "a", commentCount 3 and a nested Blurb of 6 bytes give (1 + 1 + 1) + (1 + 1)
     * + (1 + 1 + 6) = 13.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (hasId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getId());
      }
      if (hasTitle()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getTitle());
      }
      if (hasCommentCount()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(3, getCommentCount());
      }
      if (hasLastBlurb()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(4, getLastBlurb());
      }
      if (hasCategoryLink()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(5, getCategoryLink());
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Same parse path as the other messages, and the nested blurb is parsed in place.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.Category parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Category parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Category parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Category parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Category parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Category parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Null only at a clean end of stream before the length prefix.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.Category parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Category parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Category parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Category parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies the set fields. lastBlurb lands through mergeLastBlurb, which on an empty builder
     * takes the prototype's object.
     */
    public static Builder newBuilder(com.appspot.swisscodemonkeys.client.Ratings.Category prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.appspot.swisscodemonkeys.client.Ratings.Category, Builder> {
      /**
       * The Category under construction, or null once built.
       */
      private com.appspot.swisscodemonkeys.client.Ratings.Category result;

      // Construct using com.appspot.swisscodemonkeys.client.Ratings.Category.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.appspot.swisscodemonkeys.client.Ratings.Category();
        return builder;
      }

      protected com.appspot.swisscodemonkeys.client.Ratings.Category internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.appspot.swisscodemonkeys.client.Ratings.Category();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public com.appspot.swisscodemonkeys.client.Ratings.Category getDefaultInstanceForType() {
        return com.appspot.swisscodemonkeys.client.Ratings.Category.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.Category build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private com.appspot.swisscodemonkeys.client.Ratings.Category buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      /**
       * No lists to wrap, so the result is handed out as it is.
       */
      public com.appspot.swisscodemonkeys.client.Ratings.Category buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.appspot.swisscodemonkeys.client.Ratings.Category returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(com.appspot.swisscodemonkeys.client.Ratings.Category other) {
        if (other == com.appspot.swisscodemonkeys.client.Ratings.Category.getDefaultInstance()) return this;
        // Strings and numbers set on other overwrite this builder's values.
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasTitle()) {
          setTitle(other.getTitle());
        }
        if (other.hasCommentCount()) {
          setCommentCount(other.getCommentCount());
        }
        // Merges rather than replaces, so fields set only on this builder's last blurb survive.
        if (other.hasLastBlurb()) {
          mergeLastBlurb(other.getLastBlurb());
        }
        if (other.hasCategoryLink()) {
          setCategoryLink(other.getCategoryLink());
        }
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            case 10: {
              setId(input.readString());
              break;
            }
            case 18: {
              setTitle(input.readString());
              break;
            }
            case 24: {
              setCommentCount(input.readInt32());
              break;
            }
            // A second field-4 record merges into the first, so the nested Blurb collects the
            // fields of both.
            case 34: {
              com.appspot.swisscodemonkeys.client.Ratings.Blurb.Builder subBuilder = com.appspot.swisscodemonkeys.client.Ratings.Blurb.newBuilder();
              if (hasLastBlurb()) {
                subBuilder.mergeFrom(getLastBlurb());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setLastBlurb(subBuilder.buildPartial());
              break;
            }
            // 42 = (5 << 3) | 2: the category link as a string.
            case 42: {
              setCategoryLink(input.readString());
              break;
            }
          }
        }
      }


      // optional string id = 1;
      public boolean hasId() {
        return result.hasId();
      }
      public java.lang.String getId() {
        return result.getId();
      }
      /**
       * Null is rejected. clearId() unsets the field.
       */
      public Builder setId(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasId = true;
        result.id_ = value;
        return this;
      }
      public Builder clearId() {
        result.hasId = false;
        result.id_ = getDefaultInstance().getId();
        return this;
      }

      // optional string title = 2;
      public boolean hasTitle() {
        return result.hasTitle();
      }
      public java.lang.String getTitle() {
        return result.getTitle();
      }
      public Builder setTitle(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasTitle = true;
        result.title_ = value;
        return this;
      }
      public Builder clearTitle() {
        result.hasTitle = false;
        result.title_ = getDefaultInstance().getTitle();
        return this;
      }

      // optional int32 comment_count = 3;
      public boolean hasCommentCount() {
        return result.hasCommentCount();
      }
      public int getCommentCount() {
        return result.getCommentCount();
      }
      public Builder setCommentCount(int value) {
        result.hasCommentCount = true;
        result.commentCount_ = value;
        return this;
      }
      public Builder clearCommentCount() {
        result.hasCommentCount = false;
        result.commentCount_ = 0;
        return this;
      }

      // optional Blurb last_blurb = 4;
      public boolean hasLastBlurb() {
        return result.hasLastBlurb();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.Blurb getLastBlurb() {
        return result.getLastBlurb();
      }
      /**
       * Replaces any earlier last blurb outright.
       */
      public Builder setLastBlurb(com.appspot.swisscodemonkeys.client.Ratings.Blurb value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasLastBlurb = true;
        result.lastBlurb_ = value;
        return this;
      }
      /**
       * Spends builderForValue through build().
       */
      public Builder setLastBlurb(com.appspot.swisscodemonkeys.client.Ratings.Blurb.Builder builderForValue) {
        result.hasLastBlurb = true;
        result.lastBlurb_ = builderForValue.build();
        return this;
      }
      /**
       * Merges into a copy when a real blurb is already set, so neither the old blurb nor value is
       * changed. Otherwise stores value as it is.
       */
      public Builder mergeLastBlurb(com.appspot.swisscodemonkeys.client.Ratings.Blurb value) {
        if (result.hasLastBlurb() &&
            result.lastBlurb_ != com.appspot.swisscodemonkeys.client.Ratings.Blurb.getDefaultInstance()) {
          result.lastBlurb_ =
            com.appspot.swisscodemonkeys.client.Ratings.Blurb.newBuilder(result.lastBlurb_).mergeFrom(value).buildPartial();
        } else {
          result.lastBlurb_ = value;
        }
        result.hasLastBlurb = true;
        return this;
      }
      /**
       * Goes back to Blurb's default rather than null.
       */
      public Builder clearLastBlurb() {
        result.hasLastBlurb = false;
        result.lastBlurb_ = com.appspot.swisscodemonkeys.client.Ratings.Blurb.getDefaultInstance();
        return this;
      }

      // optional string category_link = 5;
      public boolean hasCategoryLink() {
        return result.hasCategoryLink();
      }
      public java.lang.String getCategoryLink() {
        return result.getCategoryLink();
      }
      /**
       * Null is rejected. clearCategoryLink() unsets the field.
       */
      public Builder setCategoryLink(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasCategoryLink = true;
        result.categoryLink_ = value;
        return this;
      }
      public Builder clearCategoryLink() {
        result.hasCategoryLink = false;
        result.categoryLink_ = getDefaultInstance().getCategoryLink();
        return this;
      }

    }

    static {
      // Category's default needs Blurb's default for lastBlurb_, which initFields reads after the
      // assignment.
      defaultInstance = new Category(true);
      com.appspot.swisscodemonkeys.client.Ratings.internalForceInit();
      defaultInstance.initFields();
    }
  }

  /**
   * What the details screen shows beyond the blurb itself.
   */
  public static final class BlurbDetails extends
      com.google.protobuf.GeneratedMessageLite {
    // Use BlurbDetails.newBuilder() to construct.
    private BlurbDetails() {
      // initFields points profile_ at UserProfile's default, so getProfile() never returns null.
      initFields();
    }
    private BlurbDetails(boolean noInit) {}

    private static final BlurbDetails defaultInstance;
    public static BlurbDetails getDefaultInstance() {
      return defaultInstance;
    }

    public BlurbDetails getDefaultInstanceForType() {
      return defaultInstance;
    }

    // optional bool favorited = 1;
    public static final int FAVORITED_FIELD_NUMBER = 1;
    private boolean hasFavorited;
    /**
     * Defaults to false. hasFavorited() separates unset from an explicit false.
     */
    private boolean favorited_ = false;
    public boolean hasFavorited() { return hasFavorited; }
    public boolean getFavorited() { return favorited_; }

    // optional float rating = 2;
    public static final int RATING_FIELD_NUMBER = 2;
    private boolean hasRating;
    /**
     * A float under field 2, so its tag is 21 = (2 << 3) | 5, followed by four fixed bytes.
     */
    private float rating_ = 0F;
    public boolean hasRating() { return hasRating; }
    public float getRating() { return rating_; }

    // optional UserProfile profile = 3;
    public static final int PROFILE_FIELD_NUMBER = 3;
    private boolean hasProfile;
    /**
     * A nested UserProfile. It reads as UserProfile's default, with gender MALE, when unset.
     */
    private com.appspot.swisscodemonkeys.client.Ratings.UserProfile profile_;
    public boolean hasProfile() { return hasProfile; }
    public com.appspot.swisscodemonkeys.client.Ratings.UserProfile getProfile() { return profile_; }

    // optional bool owned_by_user = 4;
    public static final int OWNED_BY_USER_FIELD_NUMBER = 4;
    private boolean hasOwnedByUser;
    private boolean ownedByUser_ = false;
    public boolean hasOwnedByUser() { return hasOwnedByUser; }
    public boolean getOwnedByUser() { return ownedByUser_; }

    // optional bool allow_commenting = 5;
    public static final int ALLOW_COMMENTING_FIELD_NUMBER = 5;
    private boolean hasAllowCommenting;
    private boolean allowCommenting_ = false;
    public boolean hasAllowCommenting() { return hasAllowCommenting; }
    public boolean getAllowCommenting() { return allowCommenting_; }

    // optional string external_id = 6;
    public static final int EXTERNAL_ID_FIELD_NUMBER = 6;
    private boolean hasExternalId;
    private java.lang.String externalId_ = "";
    public boolean hasExternalId() { return hasExternalId; }
    public java.lang.String getExternalId() { return externalId_; }

    /**
     * Loads UserProfile if needed and gives a new BlurbDetails a non-null profile.
     */
    private void initFields() {
      profile_ = com.appspot.swisscodemonkeys.client.Ratings.UserProfile.getDefaultInstance();
    }
    public final boolean isInitialized() {
      return true;
    }

    /**
     * The size call caches the nested profile's size for writeMessage's length prefix.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasFavorited()) {
        output.writeBool(1, getFavorited());
      }
      if (hasRating()) {
        output.writeFloat(2, getRating());
      }
      if (hasProfile()) {
        output.writeMessage(3, getProfile());
      }
      if (hasOwnedByUser()) {
        output.writeBool(4, getOwnedByUser());
      }
      if (hasAllowCommenting()) {
        output.writeBool(5, getAllowCommenting());
      }
      if (hasExternalId()) {
        output.writeString(6, getExternalId());
      }
    }

    private int memoizedSerializedSize = -1;
    /**
     * For example, favorited true and rating 4.5 give (1 + 1) + (1 + 4) = 7.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (hasFavorited()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(1, getFavorited());
      }
      if (hasRating()) {
        size += com.google.protobuf.CodedOutputStream
          .computeFloatSize(2, getRating());
      }
      if (hasProfile()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(3, getProfile());
      }
      if (hasOwnedByUser()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(4, getOwnedByUser());
      }
      if (hasAllowCommenting()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(5, getAllowCommenting());
      }
      if (hasExternalId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(6, getExternalId());
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses into a new builder. A profile that appears twice is merged.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null when the stream ends before the length prefix.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies the set fields. The profile arrives through mergeProfile.
     */
    public static Builder newBuilder(com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails, Builder> {
      /**
       * The BlurbDetails under construction, or null once built.
       */
      private com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails result;

      // Construct using com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails();
        return builder;
      }

      protected com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails getDefaultInstanceForType() {
        return com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      /**
       * Hands the result over and nulls it; a second call throws.
       */
      public com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails other) {
        if (other == com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails.getDefaultInstance()) return this;
        if (other.hasFavorited()) {
          setFavorited(other.getFavorited());
        }
        if (other.hasRating()) {
          setRating(other.getRating());
        }
        // Merges the nested profile field by field instead of replacing it.
        if (other.hasProfile()) {
          mergeProfile(other.getProfile());
        }
        if (other.hasOwnedByUser()) {
          setOwnedByUser(other.getOwnedByUser());
        }
        if (other.hasAllowCommenting()) {
          setAllowCommenting(other.getAllowCommenting());
        }
        if (other.hasExternalId()) {
          setExternalId(other.getExternalId());
        }
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // 8 = (1 << 3) | 0: favorited as a one-byte varint.
            case 8: {
              setFavorited(input.readBool());
              break;
            }
            // 21 = (2 << 3) | 5: the rating as a fixed 32-bit float.
            case 21: {
              setRating(input.readFloat());
              break;
            }
            // When a profile is already set, a later record merges into a copy of it. A record
            // that carries only an age keeps the nickname from an earlier one.
            case 26: {
              com.appspot.swisscodemonkeys.client.Ratings.UserProfile.Builder subBuilder = com.appspot.swisscodemonkeys.client.Ratings.UserProfile.newBuilder();
              if (hasProfile()) {
                subBuilder.mergeFrom(getProfile());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setProfile(subBuilder.buildPartial());
              break;
            }
            case 32: {
              setOwnedByUser(input.readBool());
              break;
            }
            case 40: {
              setAllowCommenting(input.readBool());
              break;
            }
            case 50: {
              setExternalId(input.readString());
              break;
            }
          }
        }
      }


      // optional bool favorited = 1;
      public boolean hasFavorited() {
        return result.hasFavorited();
      }
      public boolean getFavorited() {
        return result.getFavorited();
      }
      public Builder setFavorited(boolean value) {
        result.hasFavorited = true;
        result.favorited_ = value;
        return this;
      }
      public Builder clearFavorited() {
        result.hasFavorited = false;
        result.favorited_ = false;
        return this;
      }

      // optional float rating = 2;
      public boolean hasRating() {
        return result.hasRating();
      }
      public float getRating() {
        return result.getRating();
      }
      /**
       * Any float is stored, and it is written as four raw bytes.
       */
      public Builder setRating(float value) {
        result.hasRating = true;
        result.rating_ = value;
        return this;
      }
      public Builder clearRating() {
        result.hasRating = false;
        result.rating_ = 0F;
        return this;
      }

      // optional UserProfile profile = 3;
      public boolean hasProfile() {
        return result.hasProfile();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.UserProfile getProfile() {
        return result.getProfile();
      }
      /**
       * Replaces any earlier profile outright.
       */
      public Builder setProfile(com.appspot.swisscodemonkeys.client.Ratings.UserProfile value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasProfile = true;
        result.profile_ = value;
        return this;
      }
      /**
       * Spends builderForValue through build().
       */
      public Builder setProfile(com.appspot.swisscodemonkeys.client.Ratings.UserProfile.Builder builderForValue) {
        result.hasProfile = true;
        result.profile_ = builderForValue.build();
        return this;
      }
      /**
       * Merges only the fields set on value: a current nickname "x" merged with a value that has
       * age 30 gives both. An unset or default profile is simply replaced.
       */
      public Builder mergeProfile(com.appspot.swisscodemonkeys.client.Ratings.UserProfile value) {
        if (result.hasProfile() &&
            result.profile_ != com.appspot.swisscodemonkeys.client.Ratings.UserProfile.getDefaultInstance()) {
          result.profile_ =
            com.appspot.swisscodemonkeys.client.Ratings.UserProfile.newBuilder(result.profile_).mergeFrom(value).buildPartial();
        } else {
          result.profile_ = value;
        }
        result.hasProfile = true;
        return this;
      }
      /**
       * Goes back to UserProfile's default rather than null.
       */
      public Builder clearProfile() {
        result.hasProfile = false;
        result.profile_ = com.appspot.swisscodemonkeys.client.Ratings.UserProfile.getDefaultInstance();
        return this;
      }

      // optional bool owned_by_user = 4;
      public boolean hasOwnedByUser() {
        return result.hasOwnedByUser();
      }
      public boolean getOwnedByUser() {
        return result.getOwnedByUser();
      }
      public Builder setOwnedByUser(boolean value) {
        result.hasOwnedByUser = true;
        result.ownedByUser_ = value;
        return this;
      }
      public Builder clearOwnedByUser() {
        result.hasOwnedByUser = false;
        result.ownedByUser_ = false;
        return this;
      }

      // optional bool allow_commenting = 5;
      public boolean hasAllowCommenting() {
        return result.hasAllowCommenting();
      }
      public boolean getAllowCommenting() {
        return result.getAllowCommenting();
      }
      public Builder setAllowCommenting(boolean value) {
        result.hasAllowCommenting = true;
        result.allowCommenting_ = value;
        return this;
      }
      public Builder clearAllowCommenting() {
        result.hasAllowCommenting = false;
        result.allowCommenting_ = false;
        return this;
      }

      // optional string external_id = 6;
      public boolean hasExternalId() {
        return result.hasExternalId();
      }
      public java.lang.String getExternalId() {
        return result.getExternalId();
      }
      /**
       * Null is rejected. clearExternalId() unsets the field.
       */
      public Builder setExternalId(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasExternalId = true;
        result.externalId_ = value;
        return this;
      }
      public Builder clearExternalId() {
        result.hasExternalId = false;
        result.externalId_ = getDefaultInstance().getExternalId();
        return this;
      }

    }

    static {
      // initFields here reads UserProfile's default, so UserProfile is loaded as part of this
      // step.
      defaultInstance = new BlurbDetails(true);
      com.appspot.swisscodemonkeys.client.Ratings.internalForceInit();
      defaultInstance.initFields();
    }
  }

  /**
   * The chat's settings.
   */
  public static final class ChatConfig extends
      com.google.protobuf.GeneratedMessageLite {
    // Use ChatConfig.newBuilder() to construct.
    private ChatConfig() {
      // ChatConfig declares no fields, so a new instance carries nothing.
      initFields();
    }
    private ChatConfig(boolean noInit) {}

    private static final ChatConfig defaultInstance;
    public static ChatConfig getDefaultInstance() {
      return defaultInstance;
    }

    public ChatConfig getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * There are no fields, so there is nothing to set up.
     */
    private void initFields() {
    }
    public final boolean isInitialized() {
      return true;
    }

    /**
     * Nothing to write: a ChatConfig encodes as zero bytes. The size call still runs and caches 0.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
    }

    private int memoizedSerializedSize = -1;
    /**
     * Always 0, cached after the first call.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Every well-formed field in the input is skipped as unknown, so the result is always empty.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.ChatConfig parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.ChatConfig parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.ChatConfig parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.ChatConfig parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.ChatConfig parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.ChatConfig parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * A zero-length prefix yields an empty ChatConfig, while the end of the stream yields null.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.ChatConfig parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.ChatConfig parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.ChatConfig parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.ChatConfig parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(com.appspot.swisscodemonkeys.client.Ratings.ChatConfig prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.appspot.swisscodemonkeys.client.Ratings.ChatConfig, Builder> {
      /**
       * The ChatConfig under construction, or null once built.
       */
      private com.appspot.swisscodemonkeys.client.Ratings.ChatConfig result;

      // Construct using com.appspot.swisscodemonkeys.client.Ratings.ChatConfig.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.appspot.swisscodemonkeys.client.Ratings.ChatConfig();
        return builder;
      }

      protected com.appspot.swisscodemonkeys.client.Ratings.ChatConfig internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.appspot.swisscodemonkeys.client.Ratings.ChatConfig();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public com.appspot.swisscodemonkeys.client.Ratings.ChatConfig getDefaultInstanceForType() {
        return com.appspot.swisscodemonkeys.client.Ratings.ChatConfig.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.ChatConfig build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private com.appspot.swisscodemonkeys.client.Ratings.ChatConfig buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      /**
       * Hands the empty result over; a second call throws.
       */
      public com.appspot.swisscodemonkeys.client.Ratings.ChatConfig buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.appspot.swisscodemonkeys.client.Ratings.ChatConfig returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * With no fields, merging copies nothing whether or not other is the default.
       */
      public Builder mergeFrom(com.appspot.swisscodemonkeys.client.Ratings.ChatConfig other) {
        if (other == com.appspot.swisscodemonkeys.client.Ratings.ChatConfig.getDefaultInstance()) return this;
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Loops only to skip fields until the end of the input; no tag is read into the message.
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
          }
        }
      }


    }

    static {
      // Nothing to initialize, so the default instance is ready once assigned.
      defaultInstance = new ChatConfig(true);
      com.appspot.swisscodemonkeys.client.Ratings.internalForceInit();
      defaultInstance.initFields();
    }
  }

  /**
   * An installed app whose threads are asked for.
   */
  public static final class App extends
      com.google.protobuf.GeneratedMessageLite {
    // Use App.newBuilder() to construct.
    private App() {
      // Starts a builder's result with package, title and version unset.
      initFields();
    }
    private App(boolean noInit) {}

    private static final App defaultInstance;
    public static App getDefaultInstance() {
      return defaultInstance;
    }

    public App getDefaultInstanceForType() {
      return defaultInstance;
    }

    // optional string package = 1;
    public static final int PACKAGE_FIELD_NUMBER = 1;
    private boolean hasPackage;
    /**
     * Tag 10. It reads back as the field initializer's value when unset.
     */
    private java.lang.String package_ = "";
    public boolean hasPackage() { return hasPackage; }
    public java.lang.String getPackage() { return package_; }

    // optional string title = 2;
    public static final int TITLE_FIELD_NUMBER = 2;
    private boolean hasTitle;
    private java.lang.String title_ = "";
    public boolean hasTitle() { return hasTitle; }
    public java.lang.String getTitle() { return title_; }

    // optional int32 version_id = 3;
    public static final int VERSION_ID_FIELD_NUMBER = 3;
    private boolean hasVersionId;
    /**
     * An int32 varint under tag 24. It reads as 0 when unset.
     */
    private int versionId_ = 0;
    public boolean hasVersionId() { return hasVersionId; }
    public int getVersionId() { return versionId_; }

    private void initFields() {
    }
    public final boolean isInitialized() {
      return true;
    }

    /**
     * Writes package, title and version in that order, each only if set.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasPackage()) {
        output.writeString(1, getPackage());
      }
      if (hasTitle()) {
        output.writeString(2, getTitle());
      }
      if (hasVersionId()) {
        output.writeInt32(3, getVersionId());
      }
    }

    private int memoizedSerializedSize = -1;
    /**
     * For example, package "a.b" and versionId 7 give (1 + 1 + 3) + (1 + 1) = 7.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (hasPackage()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getPackage());
      }
      if (hasTitle()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getTitle());
      }
      if (hasVersionId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(3, getVersionId());
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses into a new builder. Fields missing on the wire stay unset.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.App parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.App parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.App parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.App parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.App parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.App parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads one length-prefixed App, or returns null at a clean end of stream.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.App parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.App parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.App parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.App parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies whichever of the three fields are set.
     */
    public static Builder newBuilder(com.appspot.swisscodemonkeys.client.Ratings.App prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.appspot.swisscodemonkeys.client.Ratings.App, Builder> {
      /**
       * The App under construction, or null once built.
       */
      private com.appspot.swisscodemonkeys.client.Ratings.App result;

      // Construct using com.appspot.swisscodemonkeys.client.Ratings.App.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.appspot.swisscodemonkeys.client.Ratings.App();
        return builder;
      }

      protected com.appspot.swisscodemonkeys.client.Ratings.App internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.appspot.swisscodemonkeys.client.Ratings.App();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public com.appspot.swisscodemonkeys.client.Ratings.App getDefaultInstanceForType() {
        return com.appspot.swisscodemonkeys.client.Ratings.App.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.App build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private com.appspot.swisscodemonkeys.client.Ratings.App buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      /**
       * Hands the result over and nulls it; a second call throws.
       */
      public com.appspot.swisscodemonkeys.client.Ratings.App buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.appspot.swisscodemonkeys.client.Ratings.App returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * Each field set on other overwrites this builder's value.
       */
      public Builder mergeFrom(com.appspot.swisscodemonkeys.client.Ratings.App other) {
        if (other == com.appspot.swisscodemonkeys.client.Ratings.App.getDefaultInstance()) return this;
        if (other.hasPackage()) {
          setPackage(other.getPackage());
        }
        if (other.hasTitle()) {
          setTitle(other.getTitle());
        }
        if (other.hasVersionId()) {
          setVersionId(other.getVersionId());
        }
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // 10 = (1 << 3) | 2: the package name as a string.
            case 10: {
              setPackage(input.readString());
              break;
            }
            // 18 = (2 << 3) | 2: the title as a string.
            case 18: {
              setTitle(input.readString());
              break;
            }
            // 24 = (3 << 3) | 0: the version as a varint.
            case 24: {
              setVersionId(input.readInt32());
              break;
            }
          }
        }
      }


      // optional string package = 1;
      public boolean hasPackage() {
        return result.hasPackage();
      }
      public java.lang.String getPackage() {
        return result.getPackage();
      }
      /**
       * Null is rejected. clearPackage() unsets the field.
       */
      public Builder setPackage(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasPackage = true;
        result.package_ = value;
        return this;
      }
      public Builder clearPackage() {
        result.hasPackage = false;
        result.package_ = getDefaultInstance().getPackage();
        return this;
      }

      // optional string title = 2;
      public boolean hasTitle() {
        return result.hasTitle();
      }
      public java.lang.String getTitle() {
        return result.getTitle();
      }
      public Builder setTitle(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasTitle = true;
        result.title_ = value;
        return this;
      }
      public Builder clearTitle() {
        result.hasTitle = false;
        result.title_ = getDefaultInstance().getTitle();
        return this;
      }

      // optional int32 version_id = 3;
      public boolean hasVersionId() {
        return result.hasVersionId();
      }
      public int getVersionId() {
        return result.getVersionId();
      }
      /**
       * A 0 set here counts as present and is written.
       */
      public Builder setVersionId(int value) {
        result.hasVersionId = true;
        result.versionId_ = value;
        return this;
      }
      public Builder clearVersionId() {
        result.hasVersionId = false;
        result.versionId_ = 0;
        return this;
      }

    }

    static {
      // No message-typed field, so initFields has nothing to set.
      defaultInstance = new App(true);
      com.appspot.swisscodemonkeys.client.Ratings.internalForceInit();
      defaultInstance.initFields();
    }
  }

  /**
   * An uploaded picture.
   */
  public static final class Image extends
      com.google.protobuf.GeneratedMessageLite {
    // Use Image.newBuilder() to construct.
    private Image() {
      // initFields sets contentType_ to JPEG on every new Image.
      initFields();
    }
    private Image(boolean noInit) {}

    private static final Image defaultInstance;
    public static Image getDefaultInstance() {
      return defaultInstance;
    }

    public Image getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * JPEG, number 0, is the only value. Any other number on the wire is dropped while parsing.
     */
    public enum ContentType
        implements com.google.protobuf.Internal.EnumLite {
      /**
       * Declaration index 0 and wire number 0.
       */
      JPEG(0, 0),
      ;

      public final int getNumber() { return value; }

      /**
       * Returns null for every number but 0, which the parser treats as unknown.
       */
      public static ContentType valueOf(int value) {
        switch (value) {
          case 0: return JPEG;
          default: return null;
        }
      }

      public static com.google.protobuf.Internal.EnumLiteMap<ContentType>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Lets the protobuf library look up a ContentType by number. It delegates to valueOf.
       */
      private static com.google.protobuf.Internal.EnumLiteMap<ContentType>
          internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<ContentType>() {
              public ContentType findValueByNumber(int number) {
                return ContentType.valueOf(number);
              }
            };

      private final int index;
      private final int value;
      private ContentType(int index, int value) {
        this.index = index;
        this.value = value;
      }
    }

    // optional bytes content = 1;
    public static final int CONTENT_FIELD_NUMBER = 1;
    private boolean hasContent;
    /**
     * Starts as ByteString.EMPTY, never null. ByteString cannot change, so the value can be
     * shared.
     */
    private com.google.protobuf.ByteString content_ = com.google.protobuf.ByteString.EMPTY;
    public boolean hasContent() { return hasContent; }
    public com.google.protobuf.ByteString getContent() { return content_; }

    // optional ContentType content_type = 2;
    public static final int CONTENT_TYPE_FIELD_NUMBER = 2;
    private boolean hasContentType;
    /**
     * No initializer: initFields sets JPEG. An unset type reads as JPEG, and only hasContentType()
     * shows whether it was given.
     */
    private com.appspot.swisscodemonkeys.client.Ratings.Image.ContentType contentType_;
    public boolean hasContentType() { return hasContentType; }
    public com.appspot.swisscodemonkeys.client.Ratings.Image.ContentType getContentType() { return contentType_; }

    /**
     * Without this, getContentType() on a new Image would return null.
     */
    private void initFields() {
      contentType_ = com.appspot.swisscodemonkeys.client.Ratings.Image.ContentType.JPEG;
    }
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      // Raw bytes with a length prefix: a 1000-byte picture costs 1 tag byte + 2 length bytes +
      // 1000.
      if (hasContent()) {
        output.writeBytes(1, getContent());
      }
      // Written whenever hasContentType is set, so JPEG still costs two bytes, tag 16 and the
      // number 0.
      if (hasContentType()) {
        output.writeEnum(2, getContentType().getNumber());
      }
    }

    private int memoizedSerializedSize = -1;
    /**
     * Adds the bytes field and the enum field, each only when set, then caches the sum.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (hasContent()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(1, getContent());
      }
      if (hasContentType()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(2, getContentType().getNumber());
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses into a new builder. An unknown content type leaves the field unset.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.Image parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Image parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Image parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Image parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Image parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Image parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null when the stream ends before the length prefix.
     */
    public static com.appspot.swisscodemonkeys.client.Ratings.Image parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Image parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Image parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.client.Ratings.Image parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies the content and the type if they are set.
     */
    public static Builder newBuilder(com.appspot.swisscodemonkeys.client.Ratings.Image prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.appspot.swisscodemonkeys.client.Ratings.Image, Builder> {
      /**
       * The Image under construction, or null once built.
       */
      private com.appspot.swisscodemonkeys.client.Ratings.Image result;

      // Construct using com.appspot.swisscodemonkeys.client.Ratings.Image.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.appspot.swisscodemonkeys.client.Ratings.Image();
        return builder;
      }

      protected com.appspot.swisscodemonkeys.client.Ratings.Image internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.appspot.swisscodemonkeys.client.Ratings.Image();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public com.appspot.swisscodemonkeys.client.Ratings.Image getDefaultInstanceForType() {
        return com.appspot.swisscodemonkeys.client.Ratings.Image.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.Image build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private com.appspot.swisscodemonkeys.client.Ratings.Image buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      /**
       * Hands the result over and nulls it; a second call throws.
       */
      public com.appspot.swisscodemonkeys.client.Ratings.Image buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.appspot.swisscodemonkeys.client.Ratings.Image returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * A set content on other replaces this builder's bytes outright; bytes are never joined.
       */
      public Builder mergeFrom(com.appspot.swisscodemonkeys.client.Ratings.Image other) {
        if (other == com.appspot.swisscodemonkeys.client.Ratings.Image.getDefaultInstance()) return this;
        if (other.hasContent()) {
          setContent(other.getContent());
        }
        if (other.hasContentType()) {
          setContentType(other.getContentType());
        }
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // 10 = (1 << 3) | 2: the picture as length-prefixed bytes. A later record replaces an
            // earlier one.
            case 10: {
              setContent(input.readBytes());
              break;
            }
            // 16 = (2 << 3) | 0. A number other than 0 is read and then dropped, so
            // hasContentType() stays false.
            case 16: {
              int rawValue = input.readEnum();
              com.appspot.swisscodemonkeys.client.Ratings.Image.ContentType value = com.appspot.swisscodemonkeys.client.Ratings.Image.ContentType.valueOf(rawValue);
              if (value != null) {
                setContentType(value);
              }
              break;
            }
          }
        }
      }


      // optional bytes content = 1;
      public boolean hasContent() {
        return result.hasContent();
      }
      public com.google.protobuf.ByteString getContent() {
        return result.getContent();
      }
      /**
       * ByteString cannot change, so the value is stored without a copy. Null is rejected.
       */
      public Builder setContent(com.google.protobuf.ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasContent = true;
        result.content_ = value;
        return this;
      }
      /**
       * Restores the empty default and drops the has-flag, so no bytes are written.
       */
      public Builder clearContent() {
        result.hasContent = false;
        result.content_ = getDefaultInstance().getContent();
        return this;
      }

      // optional ContentType content_type = 2;
      public boolean hasContentType() {
        return result.hasContentType();
      }
      public com.appspot.swisscodemonkeys.client.Ratings.Image.ContentType getContentType() {
        return result.getContentType();
      }
      /**
       * Null is rejected. clearContentType() unsets the field.
       */
      public Builder setContentType(com.appspot.swisscodemonkeys.client.Ratings.Image.ContentType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasContentType = true;
        result.contentType_ = value;
        return this;
      }
      /**
       * Resets to JPEG, the value initFields gives, so a cleared type reads like an unset one.
       */
      public Builder clearContentType() {
        result.hasContentType = false;
        result.contentType_ = com.appspot.swisscodemonkeys.client.Ratings.Image.ContentType.JPEG;
        return this;
      }

    }

    static {
      // initFields gives the default instance JPEG as its content type. Without it, the field
      // would be null there.
      defaultInstance = new Image(true);
      com.appspot.swisscodemonkeys.client.Ratings.internalForceInit();
      defaultInstance.initFields();
    }
  }

}
