package com.dralabex.map.location.service.report.entity;

import com.google.protobuf.GeneratedMessageLite;

public final class LocationListDataProto {

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public interface LocationListDataOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    boolean hasMuid();
    String getMuid();
    com.google.protobuf.ByteString
        getMuidBytes();

    boolean hasUserid();
    String getUserid();
    com.google.protobuf.ByteString
        getUseridBytes();

    boolean hasAppType();
    String getAppType();
    com.google.protobuf.ByteString
        getAppTypeBytes();

    java.util.List<Location>
        getLocationsList();
    Location getLocations(int index);
    int getLocationsCount();
  }
  /**
   * Protobuf type {@code LocationListData}
   */
  public  static final class LocationListData extends
      com.google.protobuf.GeneratedMessageLite<
          LocationListData, LocationListData.Builder> implements
      LocationListDataOrBuilder {
    public LocationListData() {
      locations_ = emptyProtobufList();
      muid_ = "";
      userid_ = "";
      appType_ = "";
    }
    public int bitField0_;
    public static final int MUID_FIELD_NUMBER = 2;
    public String muid_;
    @Override
    public boolean hasMuid() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    @Override
    public String getMuid() {
      return muid_;
    }
    @Override
    public com.google.protobuf.ByteString
        getMuidBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(muid_);
    }
    public final void setMuid(
        String value) {
      value.getClass();
  bitField0_ |= 0x00000001;
      muid_ = value;
    }
    public final void clearMuid() {
      bitField0_ = (bitField0_ & ~0x00000001);
      muid_ = getDefaultInstance().getMuid();
    }
    public final void setMuid(
        com.google.protobuf.ByteString value) {
      muid_ = value.toStringUtf8();
      bitField0_ |= 0x00000001;
    }

    public static final int USERID_FIELD_NUMBER = 3;
    public String userid_;
    @Override
    public boolean hasUserid() {
      return ((bitField0_ & 0x00000002) != 0);
    }
    @Override
    public String getUserid() {
      return userid_;
    }
    @Override
    public com.google.protobuf.ByteString
        getUseridBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(userid_);
    }
    public final void setUserid(
        String value) {
      value.getClass();
  bitField0_ |= 0x00000002;
      userid_ = value;
    }
    public final void clearUserid() {
      bitField0_ = (bitField0_ & ~0x00000002);
      userid_ = getDefaultInstance().getUserid();
    }
    public final void setUserid(
        com.google.protobuf.ByteString value) {
      userid_ = value.toStringUtf8();
      bitField0_ |= 0x00000002;
    }

    public static final int APP_TYPE_FIELD_NUMBER = 4;
    public String appType_;
    @Override
    public boolean hasAppType() {
      return ((bitField0_ & 0x00000004) != 0);
    }
    @Override
    public String getAppType() {
      return appType_;
    }
    @Override
    public com.google.protobuf.ByteString
        getAppTypeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(appType_);
    }
    public final void setAppType(
        String value) {
      value.getClass();
  bitField0_ |= 0x00000004;
      appType_ = value;
    }
    public final void clearAppType() {
      bitField0_ = (bitField0_ & ~0x00000004);
      appType_ = getDefaultInstance().getAppType();
    }
    public final void setAppType(
        com.google.protobuf.ByteString value) {
      appType_ = value.toStringUtf8();
      bitField0_ |= 0x00000004;
    }

    public static final int LOCATIONS_FIELD_NUMBER = 1;
    public com.google.protobuf.Internal.ProtobufList<Location> locations_;
    @Override
    public java.util.List<Location> getLocationsList() {
      return locations_;
    }
    public java.util.List<? extends LocationOrBuilder>
        getLocationsOrBuilderList() {
      return locations_;
    }
    @Override
    public int getLocationsCount() {
      return locations_.size();
    }
    @Override
    public Location getLocations(int index) {
      return locations_.get(index);
    }
    public LocationOrBuilder getLocationsOrBuilder(
        int index) {
      return locations_.get(index);
    }
    public final void ensureLocationsIsMutable() {
      com.google.protobuf.Internal.ProtobufList<Location> tmp = locations_;
      if (!tmp.isModifiable()) {
        locations_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }

    public final void setLocations(
        int index, Location value) {
      value.getClass();
  ensureLocationsIsMutable();
      locations_.set(index, value);
    }
    public final void addLocations(Location value) {
      value.getClass();
  ensureLocationsIsMutable();
      locations_.add(value);
    }
    public final void addLocations(
        int index, Location value) {
      value.getClass();
  ensureLocationsIsMutable();
      locations_.add(index, value);
    }
    public final void addAllLocations(
        Iterable<? extends Location> values) {
      ensureLocationsIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, locations_);
    }
    public final void clearLocations() {
      locations_ = emptyProtobufList();
    }
    public final void removeLocations(int index) {
      ensureLocationsIsMutable();
      locations_.remove(index);
    }

    public static LocationListData parseFrom(
        byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static LocationListData parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LocationListData parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static LocationListData parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LocationListData parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static LocationListData parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LocationListData parseFrom(
        java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static LocationListData parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static LocationListData parseDelimitedFrom(
        java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(
          DEFAULT_INSTANCE, input);
    }
    public static LocationListData parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static LocationListData parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static LocationListData parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(LocationListData prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }
    /**
     * Protobuf type {@code LocationListData}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          LocationListData, Builder>
        implements
        LocationListDataOrBuilder {
      // Construct using LocationListData.newBuilder()
      public Builder() {
        super(DEFAULT_INSTANCE);
      }

      @Override
      public boolean hasMuid() {
        return instance.hasMuid();
      }
      @Override
      public String getMuid() {
        return instance.getMuid();
      }
      @Override
      public com.google.protobuf.ByteString
          getMuidBytes() {
        return instance.getMuidBytes();
      }
      public Builder setMuid(
          String value) {
        copyOnWrite();
        instance.setMuid(value);
        return this;
      }
      public Builder clearMuid() {
        copyOnWrite();
        instance.clearMuid();
        return this;
      }
      public Builder setMuid(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setMuid(value);
        return this;
      }

      @Override
      public boolean hasUserid() {
        return instance.hasUserid();
      }
      @Override
      public String getUserid() {
        return instance.getUserid();
      }
      @Override
      public com.google.protobuf.ByteString
          getUseridBytes() {
        return instance.getUseridBytes();
      }
      public Builder setUserid(
          String value) {
        copyOnWrite();
        instance.setUserid(value);
        return this;
      }
      public Builder clearUserid() {
        copyOnWrite();
        instance.clearUserid();
        return this;
      }
      public Builder setUserid(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setUserid(value);
        return this;
      }

      @Override
      public boolean hasAppType() {
        return instance.hasAppType();
      }
      @Override
      public String getAppType() {
        return instance.getAppType();
      }
      @Override
      public com.google.protobuf.ByteString
          getAppTypeBytes() {
        return instance.getAppTypeBytes();
      }
      public Builder setAppType(
          String value) {
        copyOnWrite();
        instance.setAppType(value);
        return this;
      }
      public Builder clearAppType() {
        copyOnWrite();
        instance.clearAppType();
        return this;
      }
      public Builder setAppType(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setAppType(value);
        return this;
      }

      @Override
      public java.util.List<Location> getLocationsList() {
        return java.util.Collections.unmodifiableList(
            instance.getLocationsList());
      }
      @Override
      public int getLocationsCount() {
        return instance.getLocationsCount();
      }
      @Override
      public Location getLocations(int index) {
        return instance.getLocations(index);
      }
      public Builder setLocations(
          int index, Location value) {
        copyOnWrite();
        instance.setLocations(index, value);
        return this;
      }
      public Builder setLocations(
          int index, Location.Builder builderForValue) {
        copyOnWrite();
        instance.setLocations(index, builderForValue.build());
        return this;
      }
      public Builder addLocations(Location value) {
        copyOnWrite();
        instance.addLocations(value);
        return this;
      }
      public Builder addLocations(
          int index, Location value) {
        copyOnWrite();
        instance.addLocations(index, value);
        return this;
      }
      public Builder addLocations(
          Location.Builder builderForValue) {
        copyOnWrite();
        instance.addLocations(builderForValue.build());
        return this;
      }
      public Builder addLocations(
          int index, Location.Builder builderForValue) {
        copyOnWrite();
        instance.addLocations(index, builderForValue.build());
        return this;
      }
      public Builder addAllLocations(
          Iterable<? extends Location> values) {
        copyOnWrite();
        instance.addAllLocations(values);
        return this;
      }
      public Builder clearLocations() {
        copyOnWrite();
        instance.clearLocations();
        return this;
      }
      public Builder removeLocations(int index) {
        copyOnWrite();
        instance.removeLocations(index);
        return this;
      }

    }
    public byte memoizedIsInitialized = 2;
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new LocationListData();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "bitField0_",
              "locations_",
              Location.class,
              "muid_",
              "userid_",
              "appType_",
            };
            String info =
                "\u0001\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0001\u0004\u0001\u041b\u0002\u1508" +
                "\u0000\u0003\u1508\u0001\u0004\u1508\u0002";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<LocationListData> parser = PARSER;
          if (parser == null) {
            synchronized (LocationListData.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<LocationListData>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return memoizedIsInitialized;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }


    public static final LocationListData DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new LocationListData();
      GeneratedMessageLite.registerDefaultInstance(
        LocationListData.class, DEFAULT_INSTANCE);
    }

    public static LocationListData getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static volatile com.google.protobuf.Parser<LocationListData> PARSER;

    public static com.google.protobuf.Parser<LocationListData> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface LocationOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    boolean hasLat();
    double getLat();

    boolean hasLng();
    double getLng();

    boolean hasSpeed();
    double getSpeed();

    boolean hasAccuracy();
    double getAccuracy();

    boolean hasTimezone();
    int getTimezone();

    boolean hasTimestamp();
    int getTimestamp();

    boolean hasBss();
    String getBss();
    com.google.protobuf.ByteString
        getBssBytes();

    boolean hasCid();
    String getCid();
    com.google.protobuf.ByteString
        getCidBytes();

    boolean hasLac();
    String getLac();
    com.google.protobuf.ByteString
        getLacBytes();
  }
  /**
   * Protobuf type {@code Location}
   */
  public  static final class Location extends
      com.google.protobuf.GeneratedMessageLite<
          Location, Location.Builder> implements
      LocationOrBuilder {
    public Location() {
      bss_ = "";
      cid_ = "";
      lac_ = "";
    }
    public int bitField0_;
    public static final int LAT_FIELD_NUMBER = 1;
    public double lat_;
    @Override
    public boolean hasLat() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    @Override
    public double getLat() {
      return lat_;
    }
    public final void setLat(double value) {
      bitField0_ |= 0x00000001;
      lat_ = value;
    }
    public final void clearLat() {
      bitField0_ = (bitField0_ & ~0x00000001);
      lat_ = 0D;
    }

    public static final int LNG_FIELD_NUMBER = 2;
    public double lng_;
    @Override
    public boolean hasLng() {
      return ((bitField0_ & 0x00000002) != 0);
    }
    @Override
    public double getLng() {
      return lng_;
    }
    public final void setLng(double value) {
      bitField0_ |= 0x00000002;
      lng_ = value;
    }
    public final void clearLng() {
      bitField0_ = (bitField0_ & ~0x00000002);
      lng_ = 0D;
    }

    public static final int SPEED_FIELD_NUMBER = 3;
    public double sp_;
    @Override
    public boolean hasSpeed() {
      return ((bitField0_ & 0x00000004) != 0);
    }
    @Override
    public double getSpeed() {
      return sp_;
    }
    public final void setSpeed(double value) {
      bitField0_ |= 0x00000004;
      sp_ = value;
    }
    public final void clearSpeed() {
      bitField0_ = (bitField0_ & ~0x00000004);
      sp_ = 0D;
    }

    public static final int ACCURACY_FIELD_NUMBER = 4;
    public double accuracy_;
    @Override
    public boolean hasAccuracy() {
      return ((bitField0_ & 0x00000008) != 0);
    }
    @Override
    public double getAccuracy() {
      return accuracy_;
    }
    public final void setAccuracy(double value) {
      bitField0_ |= 0x00000008;
      accuracy_ = value;
    }
    public final void clearAccuracy() {
      bitField0_ = (bitField0_ & ~0x00000008);
      accuracy_ = 0D;
    }

    public static final int TIMEZONE_FIELD_NUMBER = 5;
    public int tz_;
    @Override
    public boolean hasTimezone() {
      return ((bitField0_ & 0x00000010) != 0);
    }
    @Override
    public int getTimezone() {
      return tz_;
    }
    public final void setTimezone(int value) {
      bitField0_ |= 0x00000010;
      tz_ = value;
    }
    public final void clearTimezone() {
      bitField0_ = (bitField0_ & ~0x00000010);
      tz_ = 0;
    }

    public static final int TIMESTAMP_FIELD_NUMBER = 6;
    public int ts_;
    @Override
    public boolean hasTimestamp() {
      return ((bitField0_ & 0x00000020) != 0);
    }
    @Override
    public int getTimestamp() {
      return ts_;
    }
    public final void setTimestamp(int value) {
      bitField0_ |= 0x00000020;
      ts_ = value;
    }
    public final void clearTimestamp() {
      bitField0_ = (bitField0_ & ~0x00000020);
      ts_ = 0;
    }

    public static final int BSS_FIELD_NUMBER = 7;
    public String bss_;
    @Override
    public boolean hasBss() {
      return ((bitField0_ & 0x00000040) != 0);
    }
    @Override
    public String getBss() {
      return bss_;
    }
    @Override
    public com.google.protobuf.ByteString
        getBssBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(bss_);
    }
    public final void setBss(
        String value) {
      value.getClass();
  bitField0_ |= 0x00000040;
      bss_ = value;
    }
    public final void clearBss() {
      bitField0_ = (bitField0_ & ~0x00000040);
      bss_ = getDefaultInstance().getBss();
    }
    public final void setBss(
        com.google.protobuf.ByteString value) {
      bss_ = value.toStringUtf8();
      bitField0_ |= 0x00000040;
    }

    public static final int CID_FIELD_NUMBER = 8;
    public String cid_;
    @Override
    public boolean hasCid() {
      return ((bitField0_ & 0x00000080) != 0);
    }
    @Override
    public String getCid() {
      return cid_;
    }
    @Override
    public com.google.protobuf.ByteString
        getCidBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(cid_);
    }
    public final void setCid(
        String value) {
      value.getClass();
  bitField0_ |= 0x00000080;
      cid_ = value;
    }
    public final void clearCid() {
      bitField0_ = (bitField0_ & ~0x00000080);
      cid_ = getDefaultInstance().getCid();
    }
    public final void setCid(
        com.google.protobuf.ByteString value) {
      cid_ = value.toStringUtf8();
      bitField0_ |= 0x00000080;
    }

    public static final int LAC_FIELD_NUMBER = 9;
    public String lac_;
    @Override
    public boolean hasLac() {
      return ((bitField0_ & 0x00000100) != 0);
    }
    @Override
    public String getLac() {
      return lac_;
    }
    @Override
    public com.google.protobuf.ByteString
        getLacBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(lac_);
    }
    public final void setLac(
        String value) {
      value.getClass();
  bitField0_ |= 0x00000100;
      lac_ = value;
    }
    public final void clearLac() {
      bitField0_ = (bitField0_ & ~0x00000100);
      lac_ = getDefaultInstance().getLac();
    }
    public final void setLac(
        com.google.protobuf.ByteString value) {
      lac_ = value.toStringUtf8();
      bitField0_ |= 0x00000100;
    }

    public static Location parseFrom(
        byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Location parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Location parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Location parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Location parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Location parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Location parseFrom(
        java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Location parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Location parseDelimitedFrom(
        java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Location parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Location parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Location parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(Location prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }
    /**
     * Protobuf type {@code Location}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Location, Builder>
        implements
        LocationOrBuilder {
      // Construct using Location.newBuilder()
      public Builder() {
        super(DEFAULT_INSTANCE);
      }

      @Override
      public boolean hasLat() {
        return instance.hasLat();
      }
      @Override
      public double getLat() {
        return instance.getLat();
      }
      public Builder setLat(double value) {
        copyOnWrite();
        instance.setLat(value);
        return this;
      }
      public Builder clearLat() {
        copyOnWrite();
        instance.clearLat();
        return this;
      }

      @Override
      public boolean hasLng() {
        return instance.hasLng();
      }
      @Override
      public double getLng() {
        return instance.getLng();
      }
      public Builder setLng(double value) {
        copyOnWrite();
        instance.setLng(value);
        return this;
      }
      public Builder clearLng() {
        copyOnWrite();
        instance.clearLng();
        return this;
      }

      @Override
      public boolean hasSpeed() {
        return instance.hasSpeed();
      }
      @Override
      public double getSpeed() {
        return instance.getSpeed();
      }
      public Builder setSpeed(double value) {
        copyOnWrite();
        instance.setSpeed(value);
        return this;
      }
      public Builder clearSpeed() {
        copyOnWrite();
        instance.clearSpeed();
        return this;
      }

      @Override
      public boolean hasAccuracy() {
        return instance.hasAccuracy();
      }
      @Override
      public double getAccuracy() {
        return instance.getAccuracy();
      }
      public Builder setAccuracy(double value) {
        copyOnWrite();
        instance.setAccuracy(value);
        return this;
      }
      public Builder clearAccuracy() {
        copyOnWrite();
        instance.clearAccuracy();
        return this;
      }

      @Override
      public boolean hasTimezone() {
        return instance.hasTimezone();
      }
      @Override
      public int getTimezone() {
        return instance.getTimezone();
      }
      public Builder setTimezone(int value) {
        copyOnWrite();
        instance.setTimezone(value);
        return this;
      }
      public Builder clearTimezone() {
        copyOnWrite();
        instance.clearTimezone();
        return this;
      }

      @Override
      public boolean hasTimestamp() {
        return instance.hasTimestamp();
      }
      @Override
      public int getTimestamp() {
        return instance.getTimestamp();
      }
      public Builder setTimestamp(int value) {
        copyOnWrite();
        instance.setTimestamp(value);
        return this;
      }
      public Builder clearTimestamp() {
        copyOnWrite();
        instance.clearTimestamp();
        return this;
      }

      @Override
      public boolean hasBss() {
        return instance.hasBss();
      }
      @Override
      public String getBss() {
        return instance.getBss();
      }
      @Override
      public com.google.protobuf.ByteString
          getBssBytes() {
        return instance.getBssBytes();
      }
      public Builder setBss(
          String value) {
        copyOnWrite();
        instance.setBss(value);
        return this;
      }
      public Builder clearBss() {
        copyOnWrite();
        instance.clearBss();
        return this;
      }
      public Builder setBss(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setBss(value);
        return this;
      }

      @Override
      public boolean hasCid() {
        return instance.hasCid();
      }
      @Override
      public String getCid() {
        return instance.getCid();
      }
      @Override
      public com.google.protobuf.ByteString
          getCidBytes() {
        return instance.getCidBytes();
      }
      public Builder setCid(
          String value) {
        copyOnWrite();
        instance.setCid(value);
        return this;
      }
      public Builder clearCid() {
        copyOnWrite();
        instance.clearCid();
        return this;
      }
      public Builder setCid(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setCid(value);
        return this;
      }

      @Override
      public boolean hasLac() {
        return instance.hasLac();
      }
      @Override
      public String getLac() {
        return instance.getLac();
      }
      @Override
      public com.google.protobuf.ByteString
          getLacBytes() {
        return instance.getLacBytes();
      }
      public Builder setLac(
          String value) {
        copyOnWrite();
        instance.setLac(value);
        return this;
      }
      public Builder clearLac() {
        copyOnWrite();
        instance.clearLac();
        return this;
      }
      public Builder setLac(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setLac(value);
        return this;
      }

    }
    public byte memoizedIsInitialized = 2;
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Location();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "bitField0_",
              "lat_",
              "lng_",
              "sp_",
              "accuracy_",
              "tz_",
              "ts_",
              "bss_",
              "cid_",
              "lac_",
            };
            String info =
                "\u0001\t\u0000\u0001\u0001\t\t\u0000\u0000\t\u0001\u1500\u0000\u0002\u1500\u0001\u0003" +
                "\u1500\u0002\u0004\u1500\u0003\u0005\u1504\u0004\u0006\u1504\u0005\u0007\u1508\u0006\b" +
                "\u1508\u0007\t\u1508\b";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<Location> parser = PARSER;
          if (parser == null) {
            synchronized (Location.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<Location>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return memoizedIsInitialized;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }


    public static final Location DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Location();
      GeneratedMessageLite.registerDefaultInstance(
        Location.class, DEFAULT_INSTANCE);
    }

    public static Location getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static volatile com.google.protobuf.Parser<Location> PARSER;

    public static com.google.protobuf.Parser<Location> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }


}
