/*
 * Converts a Design object graph into a versioned JSON envelope and back, using one Jackson
 * ObjectMapper built once when the class loads. save wraps the design in a GappJsonEnvelope and
 * writes it pretty-printed. load reads that envelope, returns null for an empty stream and rejects
 * a newer formatVersion. buildMapper decides what is written: every field and no accessors, minus
 * transient, deprecated and rebuilt-on-load fields, with @id identity so shared and cyclic
 * references load back as one instance, and an @class type id except on the types skipsTypeId
 * exempts. The registered module adds hand-written shapes for AWT values, icons and time triggers,
 * sends @GriffinSecret strings through SecretCodec, builds Serializable model objects without
 * running their constructors and calls readResolve after each such bean is read.
 */
package com.norsavia.design.serialization;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIdentityReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.type.WritableTypeId;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.BeanDeserializerBuilder;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.fasterxml.jackson.databind.deser.SettableBeanProperty;
import com.fasterxml.jackson.databind.deser.ValueInstantiator;
import com.fasterxml.jackson.databind.deser.ValueInstantiators;
import com.fasterxml.jackson.databind.deser.std.DelegatingDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.exc.InvalidDefinitionException;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.norsavia.common.serialization.GriffinSecret;
import com.norsavia.common.serialization.RebuiltOnLoad;
import com.norsavia.common.serialization.SecretCodec;
import com.norsavia.design.AbstractGAppBean;
import com.norsavia.design.Design;
import com.norsavia.design.DesignComment;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.DesignComponentLink;
import com.norsavia.design.DesignSheet;
import com.norsavia.design.DesignVariable;
import com.norsavia.design.GAppBean;
import com.norsavia.design.GAppStartupInfo;
import com.norsavia.design.GAppThread;
import com.norsavia.design.TimeBasedTrigger;
import com.norsavia.design.TriggerInput;
import com.norsavia.design.TriggerOutput;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import sun.reflect.ReflectionFactory;

/**
 * JSON serialization of a {@link Design} graph for the {@code .gappj} project
 * format.
 *
 * <h2>References</h2>
 * Beans carry an {@code @id} ({@code @JsonIdentityInfo}); each instance is written
 * in full once and as a plain {@code @id} reference everywhere else, so the
 * cyclic reference graph is not expanded into a tree. Sheet pointers on
 * components, links and comments are always written as bare ids.
 *
 * <h2>Hidden state</h2>
 * Transient fields are ignored (with {@code PROPAGATE_TRANSIENT_MARKER}), and
 * {@link SkipRebuiltAndDeprecatedFields} drops fields that are {@link Deprecated}
 * or rebuilt on load.
 *
 * <h2>Typing</h2>
 * Default typing writes an {@code @class} property, checked on load by a
 * {@link BasicPolymorphicTypeValidator} that admits {@link GAppBean} subtypes, a
 * fixed set of package prefixes and the platform's value types. {@link #skipsTypeId} leaves the id off types
 * whose shape is fixed.
 *
 * <h2>Format versioning</h2>
 * A {@code .gappj} is a {@link GappJsonEnvelope} holding {@code formatVersion} and
 * {@code design}; files of a newer version are rejected on load.
 */
public final class DesignJson {

  /** The {@code .gappj} format version, carried in the save envelope. */
  public static final int FORMAT_VERSION = 1;

  /**
   * Never called; every entry point is static.
   */
  private DesignJson() {
    // utility class
  }

  // Design structure types, written without a type id (see skipsTypeId).
  private static final Set<Class<?>> DESIGN_SCAFFOLDING = scaffoldingTypes();

  private static Set<Class<?>> scaffoldingTypes() {
    Set<Class<?>> types = new HashSet<Class<?>>();
    types.add(Design.class);
    types.add(DesignSheet.class);
    types.add(DesignComponent.class);
    types.add(DesignComponentLink.class);
    types.add(DesignComment.class);
    types.add(GAppThread.class);
    types.add(GAppStartupInfo.class);
    types.add(TimeBasedTrigger.class);
    types.add(TriggerInput.class);
    types.add(TriggerOutput.class);
    return Collections.unmodifiableSet(types);
  }

  /**
   * Static fields initialise in textual order, so DESIGN_SCAFFOLDING above is already filled when
   * this runs; skipsTypeId reads that set whenever the mapper decides on type ids.
   */
  private static final ObjectMapper MAPPER = buildMapper();

  /** The single, shared (and thread-safe once configured) mapper. */
  public static ObjectMapper mapper() {
    // Always the same instance, so any configuration change a caller makes on it also changes how
    // save and load behave.
    return MAPPER;
  }

  // ---------------------------------------------------------------------------
  // Save / Load
  // ---------------------------------------------------------------------------

  /** Serializes {@code design} as a {@code .gappj} envelope to {@code out}. */
  public static void save(Design design, OutputStream out) throws IOException {
    // Every file this build writes carries the current FORMAT_VERSION, so load always accepts it.
    GappJsonEnvelope envelope = new GappJsonEnvelope();
    envelope.formatVersion = FORMAT_VERSION;
    envelope.design = design;
    // The envelope class is final, so NON_FINAL default typing puts no @class on the root object.
    // The target stream stays open afterwards because AUTO_CLOSE_TARGET is disabled in
    // buildMapper.
    MAPPER.writerFor(GappJsonEnvelope.class)
        .withDefaultPrettyPrinter()
        .writeValue(out, envelope);
  }

  /**
   * Deserializes a {@code .gappj} envelope from {@code in} and returns its
   * {@link Design}, or {@code null} if the stream holds no envelope.<br>
   * Throws {@link IOException} if the declared format version is newer than this
   * build supports.
   */
  public static Design load(InputStream in) throws IOException {
    // Stays null when the stream yields no token at all; load then returns a null Design.
    GappJsonEnvelope envelope = null;
    // try-with-resources closes the parser, but not the caller's stream, because AUTO_CLOSE_SOURCE
    // is disabled on the factory.
    try (JsonParser parser = MAPPER.getFactory().createParser(in)) {
      // empty stream means empty document, not a corrupt one
      if (parser.nextToken() != null) {
        // readValue continues from the token that nextToken has already consumed, so the opening
        // token of the envelope is not lost.
        envelope = MAPPER.readValue(parser, GappJsonEnvelope.class);
      }
    }
    if (envelope == null) {
      return null;
    }
    // An equal or older version is accepted as it is. For example, formatVersion 2 fails here
    // while FORMAT_VERSION is 1. A file that leaves out formatVersion reads as the int default 0
    // and passes.
    if (envelope.formatVersion > FORMAT_VERSION) {
      throw new IOException("This .gappj declares formatVersion "
          + envelope.formatVersion + " and was written by a newer build. "
          + "This build reads version " + FORMAT_VERSION + ".");
    }
    // May still be null when the envelope had no design property.
    return envelope.design;
  }

  // ---------------------------------------------------------------------------
  // Mapper assembly
  // ---------------------------------------------------------------------------

  private static ObjectMapper buildMapper() {
    // Every setting must be in place before the first read or write, because Jackson caches the
    // serializers and deserializers it builds from this configuration.
    final ObjectMapper mapper = new ObjectMapper();

    // honor `transient` as ignored, like Java serialization does
    mapper.enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER);

    // a missing type id falls back to the declared base type
    mapper.enable(MapperFeature.USE_BASE_TYPE_AS_DEFAULT_IMPL);

    // visibility: all fields, no getters, setters or creators
    VisibilityChecker<?> v = mapper.getSerializationConfig().getDefaultVisibilityChecker()
        .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
        .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
        .withIsGetterVisibility(JsonAutoDetect.Visibility.NONE)
        .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
        .withCreatorVisibility(JsonAutoDetect.Visibility.NONE);
    // Applies to the whole mapper: Jackson reads and writes every field, private ones included,
    // and ignores getters, setters and constructors. A model class must therefore keep its
    // complete saved state in fields.
    mapper.setVisibility(v);

    // skip deprecated fields and state that is rebuilt on load
    mapper.setAnnotationIntrospector(new SkipRebuiltAndDeprecatedFields());

    // tolerate NaN/Infinity and don't disturb the caller's streams
    mapper.getFactory().enable(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS);
    // With both auto-close features off, save and load leave the caller's streams open; the caller
    // must close them.
    mapper.getFactory().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
    mapper.getFactory().disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);
    // A bean with no written fields is saved as an empty object instead of failing the save.
    mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
    // Properties in a file that no longer match a field, or that match an ignored field, are
    // skipped on load instead of aborting it.
    mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    // An @class that cannot be resolved to a class yields a null value instead of an exception; a
    // missing @class falls back to the declared type because of USE_BASE_TYPE_AS_DEFAULT_IMPL.
    mapper.disable(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE);
    mapper.disable(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES);
    // omit null fields
    mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

    // polymorphic typing via an "@class" property, limited to the allowed
    // subtypes and package prefixes; of the platform, only the value types a
    // design holds (numbers, text, java.util collections and dates, files,
    // AWT geometry, colors and fonts, icons)
    PolymorphicTypeValidator ptv = BasicPolymorphicTypeValidator.builder()
        .allowIfSubType(GAppBean.class)
        .allowIfSubType("com.norsavia")
        .allowIfSubType("com.uss.hsm")
        .allowIfSubType(Number.class)
        .allowIfSubType(Pattern.compile("java\\.lang\\.(Boolean|Character|String)|java\\.util\\.[^.]+|java\\.io\\.File"
            + "|java\\.awt\\.(Color|Dimension|Font|Insets|Point|Rectangle)|javax\\.swing\\.ImageIcon"))
        .allowIfSubType("[")
        .build();
    // Default typing covers non-final declared types. An @class name is accepted only if it passes
    // the validator above. The string rules admit any class name starting with that prefix, and
    // "[" admits array class names. The regex must match the whole name, so from java.util it
    // admits only classes directly in that package and not those in its subpackages.
    mapper.setDefaultTyping(new ReadableTypeResolverBuilder(ptv)
        .init(JsonTypeInfo.Id.CLASS, null)
        .inclusion(JsonTypeInfo.As.PROPERTY)
        .typeProperty("@class"));

    // ---- mixins: add annotations without touching the model --------------
    mapper.addMixIn(AbstractGAppBean.class, IdentityMixin.class);
    // DesignSheet needs its own identity info, because the sheet mixins below write sheet fields
    // as bare ids, and that only works for a type with an @id.
    mapper.addMixIn(DesignSheet.class, IdentityMixin.class);
    // A mixin declares only the fields it re-annotates; each name must match the model's field
    // name exactly or the annotation has no effect.
    mapper.addMixIn(DesignComponent.class, ComponentSheetRefMixin.class);
    mapper.addMixIn(DesignComponentLink.class, LinkSheetRefMixin.class);
    mapper.addMixIn(DesignComment.class, CommentSheetRefMixin.class);
    mapper.addMixIn(TriggerInput.class, TriggerInputMixin.class);
    mapper.addMixIn(TriggerOutput.class, TriggerOutputMixin.class);
    // Gives GAppBean types the same @id identity, so a bean reached through that type is written
    // in full once and referenced by id afterwards.
    mapper.addMixIn(GAppBean.class, IdentityMixin.class);
    // ---- custom serializers / deserializers -------------------------------
    mapper.registerModule(new GriffinDesignModule());

    // ---- missing creator ---------------------------------------------------
    // A type with no usable creator fails with a message that points at the
    // fix instead of a generic Jackson error.
    mapper.addHandler(new DeserializationProblemHandler() {
      // Jackson calls this only when it finds no way to construct a type. Serializable non-JDK
      // types reach it only if SerializationInstantiators fell back to the default instantiator.
      @Override
      public Object handleMissingInstantiator(DeserializationContext ctxt, Class<?> instClass,
          ValueInstantiator valueInstantiator, JsonParser p, String msg) throws IOException {
        // Throwing aborts the whole load; the message names the class and keeps Jackson's own
        // detail text.
        throw InvalidDefinitionException.from(p,
            "Cannot construct instance of `" + instClass.getName()
                + "` for .gappj deserialization (no usable creator). Add a "
                + "DesignJson serializer/deserializer for this type. Detail: " + msg);
      }
    });

    return mapper;
  }

  // ---------------------------------------------------------------------------
  // Inner types (public static: Jackson must instantiate the envelope itself)
  // ---------------------------------------------------------------------------

  /** Mixin: gives each bean an {@code @id}. */
  @JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@id")
  private static abstract class IdentityMixin {
  }

  /**
   * Skips fields with no place in the file: {@link Deprecated} ones and state
   * that is rebuilt on load (see {@link #holdsRebuiltState}).
   */
  private static final class SkipRebuiltAndDeprecatedFields extends JacksonAnnotationIntrospector {
    @Override
    public boolean hasIgnoreMarker(final AnnotatedMember m) {
      // Only fields are filtered here; other members fall through to the default checks, and the
      // visibility settings already keep accessors out.
      if (!(m instanceof AnnotatedField)) {
        return super.hasIgnoreMarker(m);
      }
      // A match drops the field in both directions: it is never written, and a file property of
      // that name is skipped on load as an ignored property.
      if (m.getAnnotation(Deprecated.class) != null
          || holdsRebuiltState((AnnotatedField) m)) {
        return true;
      }
      // Falls back so that @JsonIgnore from the mixins and the transient marker still apply to
      // fields that pass the checks above.
      return super.hasIgnoreMarker(m);
    }
  }

  /**
   * True for fields rebuilt on load rather than saved:
   * <ul>
   *   <li>fields marked {@link RebuiltOnLoad};</li>
   *   <li>fields (or arrays) of {@link DesignVariable};</li>
   *   <li>fields (or arrays) of {@link GAppBean}, except those declared on
   *       {@link DesignComponent}.</li>
   * </ul>
   */
  private static boolean holdsRebuiltState(final AnnotatedField field) {
    // The annotation wins whatever the field's type.
    if (field.getAnnotation(RebuiltOnLoad.class) != null) {
      return true;
    }
    Class<?> type = field.getRawType();
    // Only one array level is unwrapped. A DesignVariable[][] field has component type
    // DesignVariable[], which is not assignable to DesignVariable, so it is saved.
    if (type != null && type.isArray()) {
      type = type.getComponentType();
    }
    if (type == null) {
      return false;
    }
    // isAssignableFrom also matches every subclass of DesignVariable.
    if (DesignVariable.class.isAssignableFrom(type)) {
      return true;
    }
    // The declaring class is compared exactly. A GAppBean or GAppBean[] field declared on
    // DesignComponent itself is saved, while the same kind of field declared on any other class, a
    // superclass or subclass of DesignComponent included, is dropped.
    return GAppBean.class.isAssignableFrom(type)
        && field.getDeclaringClass() != DesignComponent.class;
  }

  /**
   * Arrays, collections, maps, the design scaffolding types and
   * {@code java.awt}, {@code java.util}, {@code javax.swing} and
   * {@code javax.vecmath} types are written without a type id.
   */
  static boolean skipsTypeId(final Class<?> raw) {
    // A null class keeps the default type handling.
    if (raw == null) {
      return false;
    }
    // An array never gets an @class; it is written as a plain JSON array and read back as the
    // declared field's array type.
    if (raw.isArray()) {
      return true;
    }
    // keyed by assignability, not equality: the runtime side sees the
    // instantiated subclass
    if (Collection.class.isAssignableFrom(raw) || Map.class.isAssignableFrom(raw)) {
      return true;
    }
    // other application types keep their @class so they load back as the
    // subtype they were saved as
    if (DESIGN_SCAFFOLDING.contains(raw)) {
      return true;
    }
    // Matching is by name prefix, so subpackages count too. For example, java.awt.Point and
    // java.util.Date skip the id, while java.io.File does not and keeps its @class.
    final String name = raw.getName();
    return name.startsWith("java.awt.")
        || name.startsWith("java.util.")
        || name.startsWith("javax.swing.")
        || name.startsWith("javax.vecmath.");
  }

  /** Omits type ids for the types {@link #skipsTypeId} accepts. */
  private static final class ReadableTypeResolverBuilder
      extends ObjectMapper.DefaultTypeResolverBuilder {

    private static final long serialVersionUID = 1L;

    ReadableTypeResolverBuilder(final PolymorphicTypeValidator ptv) {
      // NON_FINAL applies default typing to declared types that are not final; useForType below
      // then removes the exempted ones.
      super(ObjectMapper.DefaultTyping.NON_FINAL, ptv);
    }

    @Override
    public boolean useForType(final JavaType t) {
      // Checked before the default rule, so an exempted type never gets a type resolver. For
      // example, a List field is written as a plain JSON array with no @class.
      if (skipsTypeId(t.getRawClass())) {
        return false;
      }
      return super.useForType(t);
    }
  }

  /** The component's sheet is written only by id. */
  @JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@id")
  private static abstract class ComponentSheetRefMixin {
    @JsonIdentityReference(alwaysAsId = true)
    DesignSheet sheet;
  }

  /** The link's sheet is written only by id; {@code guiLocation} is not saved. */
  private static abstract class LinkSheetRefMixin {
    /**
     * Same bare-id rule as on components.
     */
    @JsonIdentityReference(alwaysAsId = true)
    DesignSheet sheet;
    /**
     * Neither written nor read; after a load the field keeps whatever value instantiation gave it.
     */
    @JsonIgnore
    Point guiLocation;
  }

  /** The comment's sheet is written only by id, as on {@link DesignComponentLink}. */
  private static abstract class CommentSheetRefMixin {
    /**
     * A bare id again: the sheet object must be written in full elsewhere in the same file.
     */
    @JsonIdentityReference(alwaysAsId = true)
    DesignSheet sheet;
  }

  /** A trigger port's connection and location are not saved. */
  @JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@id")
  private static abstract class TriggerInputMixin {
    /**
     * The peer reference is never saved, so a loaded port gets no connectedTo value from the file.
     */
    @JsonIgnore
    TriggerOutput connectedTo;
    @JsonIgnore
    Point portLocation;
  }

  @JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@id")
  private static abstract class TriggerOutputMixin {
    @JsonIgnore
    TriggerInput connectedTo;
    @JsonIgnore
    Point portLocation;
  }

  /** The on-disk envelope: {@code formatVersion} + {@code design}. */
  public static final class GappJsonEnvelope {
    /** Format version of the file. */
    public int formatVersion;
    public Design design;
  }

  // ---------------------------------------------------------------------------
  // Per-type serializer / deserializer pairs
  // ---------------------------------------------------------------------------

  /** Registers the custom serializers, deserializers, instantiators and modifiers. */
  private static final class GriffinDesignModule extends SimpleModule {

    GriffinDesignModule() {
      super("GriffinDesignModule", Version.unknownVersion());
      // TimeBasedTrigger - writes the fields its trigger type uses
      addSerializer(TimeBasedTrigger.class, new TimeBasedTriggerSerializer());
      // Each serializer and its deserializer must agree on property names; changing one side alone
      // breaks loading of files the other side wrote. TimeBasedTrigger has only a serializer here,
      // so it is read by the mapper's field-based bean deserializer.
      addSerializer(Color.class, new ColorSerializer());
      addDeserializer(Color.class, new ColorDeserializer());
      addSerializer(Font.class, new FontSerializer());
      addDeserializer(Font.class, new FontDeserializer());
      // AWT geometry / insets; ImageIcon as Base64 PNG
      addSerializer(Point.class, new PointSerializer());
      addDeserializer(Point.class, new PointDeserializer());
      addSerializer(Dimension.class, new DimensionSerializer());
      addDeserializer(Dimension.class, new DimensionDeserializer());
      addSerializer(Rectangle.class, new RectangleSerializer());
      addDeserializer(Rectangle.class, new RectangleDeserializer());
      addSerializer(Insets.class, new InsetsSerializer());
      addDeserializer(Insets.class, new InsetsDeserializer());
      addSerializer(ImageIcon.class, new ImageIconSerializer());
      addDeserializer(ImageIcon.class, new ImageIconDeserializer());
    }

    @Override
    public void setupModule(final SetupContext context) {
      // super.setupModule runs first so the serializers and deserializers added in the constructor
      // are registered with the mapper.
      super.setupModule(context);
      // Serializable model classes are created without running a constructor
      context.addValueInstantiators(new SerializationInstantiators());
      // apply readResolve() after load
      context.addBeanDeserializerModifier(new ReadResolveModifier());
      // @GriffinSecret strings go through SecretCodec
      context.addBeanSerializerModifier(new SecretSerializerModifier());
      // updateBuilder runs while a bean deserializer is being built and modifyDeserializer runs on
      // the finished one, so the secret properties are already swapped inside the deserializer
      // that ReadResolveModifier wraps.
      context.addBeanDeserializerModifier(new SecretDeserializerModifier());
    }
  }

  /** {@link GriffinSecret} on a {@code String} is written encrypted by {@link SecretCodec}. */
  private static final class SecretSerializerModifier extends BeanSerializerModifier {
    @Override
    public List<BeanPropertyWriter> changeProperties(final SerializationConfig config,
        final BeanDescription beanDesc, final List<BeanPropertyWriter> beanProperties) {
      // Swaps the value serializer on the existing writer, which keeps its name and inclusion
      // rule. Under NON_NULL a null secret is left out of the file and never reaches
      // SecretSerializer.
      for (BeanPropertyWriter writer : beanProperties) {
        if (isSecret(writer.getMember())) {
          writer.assignSerializer(new SecretSerializer());
        }
      }
      // The same list comes back, so property order is unchanged.
      return beanProperties;
    }
  }

  /** {@link GriffinSecret} strings are decrypted by {@link SecretCodec} on load. */
  private static final class SecretDeserializerModifier extends BeanDeserializerModifier {
    @Override
    public BeanDeserializerBuilder updateBuilder(final DeserializationConfig config,
        final BeanDescription beanDesc, final BeanDeserializerBuilder builder) {
      // Matches are collected first and replaced in a second loop, so the builder's properties are
      // not changed while the iterator walks them.
      final ArrayList<SettableBeanProperty> secrets = new ArrayList<SettableBeanProperty>();
      final Iterator<SettableBeanProperty> it = builder.getProperties();
      while (it.hasNext()) {
        final SettableBeanProperty prop = it.next();
        if (isSecret(prop.getMember())) {
          secrets.add(prop);
        }
      }
      for (SettableBeanProperty prop : secrets) {
        // Replaces the property with a copy that reads through SecretDeserializer; the second
        // argument would also allow adding a property that was missing.
        builder.addOrReplaceProperty(prop.withValueDeserializer(new SecretDeserializer()), true);
      }
      return builder;
    }
  }

  /**
   * All three conditions must hold: a member exists, it carries GriffinSecret and its declared
   * type is exactly String. A GriffinSecret field of any other type is written normally.
   */
  private static boolean isSecret(final AnnotatedMember member) {
    return member != null
        && member.getAnnotation(GriffinSecret.class) != null
        && String.class.equals(member.getRawType());
  }

  private static final class SecretSerializer extends StdSerializer<Object> {
    SecretSerializer() {
      // Typed as Object so it can be assigned to any property writer; isSecret admits only String
      // fields, which makes the cast in serialize hold.
      super(Object.class);
    }

    @Override
    public void serialize(final Object value, final JsonGenerator gen,
        final SerializerProvider provider) throws IOException {
      // The value SecretCodec returns is always written as a JSON string.
      gen.writeString(SecretCodec.encrypt((String) value));
    }
  }

  private static final class SecretDeserializer extends StdDeserializer<String> {
    SecretDeserializer() {
      super(String.class);
    }

    @Override
    public String deserialize(final JsonParser p, final DeserializationContext ctxt)
        throws IOException {
      // A JSON null comes back as null without calling SecretCodec.
      if (p.currentToken() == JsonToken.VALUE_NULL) {
        return null;
      }
      // getValueAsString turns other scalar tokens, such as numbers, into text before decrypt
      // receives them.
      return SecretCodec.decrypt(p.getValueAsString());
    }
  }

  /** Writes a value's fields inside an already opened object. */
  private interface FieldWriter { void write(JsonGenerator gen) throws IOException; }

  private static void writeTypedObject(final Object value, final JsonGenerator gen,
      final TypeSerializer typeSer, final FieldWriter writer) throws IOException {
    final WritableTypeId typeId = typeSer.typeId(value, JsonToken.START_OBJECT);
    typeSer.writeTypePrefix(gen, typeId);
    writer.write(gen);
    typeSer.writeTypeSuffix(gen, typeId);
  }

  private static final class ColorSerializer extends StdSerializer<Color> {
    ColorSerializer() { super(Color.class); }

    @Override
    public void serialize(final Color value, final JsonGenerator gen,
        final SerializerProvider provider) throws IOException {
      gen.writeStartObject();
      writeFields(value, gen);
      gen.writeEndObject();
    }

    @Override
    public void serializeWithType(final Color value, final JsonGenerator gen,
        final SerializerProvider provider, final TypeSerializer typeSer) throws IOException {
      // Used only when a type id is wanted, for example a Color held in an Object field. A
      // Color-typed field gets no id, because skipsTypeId matches java.awt names.
      writeTypedObject(value, gen, typeSer, g -> writeFields(value, g));
    }

    private static void writeFields(final Color value, final JsonGenerator gen) throws IOException {
      // getRGB packs alpha into the top byte, so this one int keeps all four channels; opaque red,
      // for example, is written as -65536.
      gen.writeNumberField("value", value.getRGB());
      // components, read back when "value" is absent
      gen.writeNumberField("r", value.getRed());
      gen.writeNumberField("g", value.getGreen());
      gen.writeNumberField("b", value.getBlue());
      gen.writeNumberField("a", value.getAlpha());
    }
  }

  private static final class ColorDeserializer extends StdDeserializer<Color> {
    ColorDeserializer() { super(Color.class); }

    @Override
    public Color deserialize(final JsonParser p, final DeserializationContext ctxt)
        throws IOException {
      if (p.currentToken() == JsonToken.VALUE_NUMBER_INT) {
        // A bare integer is taken as packed ARGB; hasAlpha true keeps its top byte instead of
        // forcing the color opaque.
        return new Color(p.getIntValue(), true);
      }
      // readTree consumes the whole value, which leaves the parser where Jackson expects it after
      // this deserializer returns.
      final JsonNode node = p.getCodec().readTree(p);
      if (node == null || node.isNull()) {
        return null;
      }
      // When both are present, value wins over the separate channels, and this serializer always
      // writes both.
      if (node.has("value") && node.get("value").isNumber()) {
        return new Color(node.get("value").asInt(), true);
      }
      final int r = node.path("r").asInt(0);
      final int g = node.path("g").asInt(0);
      final int b = node.path("b").asInt(0);
      // Missing channels read as 0, except alpha, which reads as 255, so a file with only r, g and
      // b loads opaque. The Color constructor throws for a channel outside 0 to 255.
      final int a = node.path("a").asInt(255);
      return new Color(r, g, b, a);
    }
  }

  private static final class FontSerializer extends StdSerializer<Font> {
    FontSerializer() { super(Font.class); }

    @Override
    public void serialize(final Font value, final JsonGenerator gen,
        final SerializerProvider provider) throws IOException {
      gen.writeStartObject();
      writeFields(value, gen);
      gen.writeEndObject();
    }

    @Override
    public void serializeWithType(final Font value, final JsonGenerator gen,
        final SerializerProvider provider, final TypeSerializer typeSer) throws IOException {
      writeTypedObject(value, gen, typeSer, g -> writeFields(value, g));
    }

    private static void writeFields(final Font value, final JsonGenerator gen) throws IOException {
      // Only the integer size is written, so a fractional point size is not kept.
      gen.writeStringField("name", value.getName());
      gen.writeNumberField("style", value.getStyle());
      gen.writeNumberField("size", value.getSize());
    }
  }

  private static final class FontDeserializer extends StdDeserializer<Font> {
    FontDeserializer() { super(Font.class); }

    @Override
    public Font deserialize(final JsonParser p, final DeserializationContext ctxt)
        throws IOException {
      final JsonNode node = p.getCodec().readTree(p);
      if (node == null || node.isNull()) {
        return null;
      }
      // The defaults turn an empty object into a plain 12-point Dialog font.
      final String name = node.path("name").asText("Dialog");
      final int style = node.path("style").asInt(0);
      int size = node.path("size").asInt(12);
      // without "size", fall back to a rounded "pointSize"
      if (!node.has("size") && node.has("pointSize")) {
        // Used only when size is absent. For example, pointSize 10.6 rounds to size 11, and a
        // pointSize that cannot be read as a number falls back to 12.
        size = (int) Math.round(node.get("pointSize").asDouble(12.0d));
      }
      return new Font(name, style, size);
    }
  }

  private static final class PointSerializer extends StdSerializer<Point> {
    PointSerializer() { super(Point.class); }

    @Override
    public void serialize(final Point value, final JsonGenerator gen,
        final SerializerProvider provider) throws IOException {
      // The AWT value serializers below all follow one shape: the plain path writes the braces
      // itself, and the typed path lets writeTypedObject add them together with @class.
      gen.writeStartObject();
      writeFields(value, gen);
      gen.writeEndObject();
    }

    @Override
    public void serializeWithType(final Point value, final JsonGenerator gen,
        final SerializerProvider provider, final TypeSerializer typeSer) throws IOException {
      writeTypedObject(value, gen, typeSer, g -> writeFields(value, g));
    }

    private static void writeFields(final Point value, final JsonGenerator gen) throws IOException {
      gen.writeNumberField("x", value.x);
      gen.writeNumberField("y", value.y);
    }
  }

  private static final class PointDeserializer extends StdDeserializer<Point> {
    PointDeserializer() { super(Point.class); }

    @Override
    public Point deserialize(final JsonParser p, final DeserializationContext ctxt)
        throws IOException {
      final JsonNode node = p.getCodec().readTree(p);
      if (node == null || node.isNull()) {
        return null;
      }
      // Missing or non-numeric coordinates read as 0, so an empty object gives the origin.
      return new Point(node.path("x").asInt(0), node.path("y").asInt(0));
    }
  }

  private static final class DimensionSerializer extends StdSerializer<Dimension> {
    DimensionSerializer() { super(Dimension.class); }

    @Override
    public void serialize(final Dimension value, final JsonGenerator gen,
        final SerializerProvider provider) throws IOException {
      gen.writeStartObject();
      writeFields(value, gen);
      gen.writeEndObject();
    }

    @Override
    public void serializeWithType(final Dimension value, final JsonGenerator gen,
        final SerializerProvider provider, final TypeSerializer typeSer) throws IOException {
      writeTypedObject(value, gen, typeSer, g -> writeFields(value, g));
    }

    private static void writeFields(final Dimension value, final JsonGenerator gen)
        throws IOException {
      gen.writeNumberField("width", value.width);
      gen.writeNumberField("height", value.height);
    }
  }

  private static final class DimensionDeserializer extends StdDeserializer<Dimension> {
    DimensionDeserializer() { super(Dimension.class); }

    @Override
    public Dimension deserialize(final JsonParser p, final DeserializationContext ctxt)
        throws IOException {
      final JsonNode node = p.getCodec().readTree(p);
      if (node == null || node.isNull()) {
        return null;
      }
      // A missing width or height becomes 0; a negative number is kept as it is.
      return new Dimension(node.path("width").asInt(0), node.path("height").asInt(0));
    }
  }

  private static final class RectangleSerializer extends StdSerializer<Rectangle> {
    RectangleSerializer() { super(Rectangle.class); }

    @Override
    public void serialize(final Rectangle value, final JsonGenerator gen,
        final SerializerProvider provider) throws IOException {
      gen.writeStartObject();
      writeFields(value, gen);
      gen.writeEndObject();
    }

    @Override
    public void serializeWithType(final Rectangle value, final JsonGenerator gen,
        final SerializerProvider provider, final TypeSerializer typeSer) throws IOException {
      writeTypedObject(value, gen, typeSer, g -> writeFields(value, g));
    }

    private static void writeFields(final Rectangle value, final JsonGenerator gen)
        throws IOException {
      gen.writeNumberField("x", value.x);
      gen.writeNumberField("y", value.y);
      gen.writeNumberField("width", value.width);
      gen.writeNumberField("height", value.height);
    }
  }

  private static final class RectangleDeserializer extends StdDeserializer<Rectangle> {
    RectangleDeserializer() { super(Rectangle.class); }

    @Override
    public Rectangle deserialize(final JsonParser p, final DeserializationContext ctxt)
        throws IOException {
      final JsonNode node = p.getCodec().readTree(p);
      if (node == null || node.isNull()) {
        return null;
      }
      // Each missing member defaults to 0 on its own; {"x":5}, for example, gives a 0 by 0
      // rectangle at (5, 0).
      return new Rectangle(node.path("x").asInt(0), node.path("y").asInt(0),
          node.path("width").asInt(0), node.path("height").asInt(0));
    }
  }

  private static final class InsetsSerializer extends StdSerializer<Insets> {
    InsetsSerializer() { super(Insets.class); }

    @Override
    public void serialize(final Insets value, final JsonGenerator gen,
        final SerializerProvider provider) throws IOException {
      gen.writeStartObject();
      writeFields(value, gen);
      gen.writeEndObject();
    }

    @Override
    public void serializeWithType(final Insets value, final JsonGenerator gen,
        final SerializerProvider provider, final TypeSerializer typeSer) throws IOException {
      writeTypedObject(value, gen, typeSer, g -> writeFields(value, g));
    }

    private static void writeFields(final Insets value, final JsonGenerator gen)
        throws IOException {
      // The reader looks the four sides up by name, so their order in the file does not matter.
      gen.writeNumberField("top", value.top);
      gen.writeNumberField("left", value.left);
      gen.writeNumberField("bottom", value.bottom);
      gen.writeNumberField("right", value.right);
    }
  }

  private static final class InsetsDeserializer extends StdDeserializer<Insets> {
    InsetsDeserializer() { super(Insets.class); }

    @Override
    public Insets deserialize(final JsonParser p, final DeserializationContext ctxt)
        throws IOException {
      final JsonNode node = p.getCodec().readTree(p);
      if (node == null || node.isNull()) {
        return null;
      }
      // Arguments follow the constructor's top, left, bottom, right order; any missing side
      // becomes 0.
      return new Insets(node.path("top").asInt(0), node.path("left").asInt(0),
          node.path("bottom").asInt(0), node.path("right").asInt(0));
    }
  }

  private static final class ImageIconSerializer extends StdSerializer<ImageIcon> {
    ImageIconSerializer() { super(ImageIcon.class); }

    @Override
    public void serialize(final ImageIcon value, final JsonGenerator gen,
        final SerializerProvider provider) throws IOException {
      gen.writeStartObject();
      writeFields(value, gen);
      gen.writeEndObject();
    }

    @Override
    public void serializeWithType(final ImageIcon value, final JsonGenerator gen,
        final SerializerProvider provider, final TypeSerializer typeSer) throws IOException {
      writeTypedObject(value, gen, typeSer, g -> writeFields(value, g));
    }

    private static void writeFields(final ImageIcon value, final JsonGenerator gen)
        throws IOException {
      // Both properties are always written, as JSON null when absent, because NON_NULL does not
      // filter fields a custom serializer writes directly.
      if (value.getDescription() != null) {
        gen.writeStringField("description", value.getDescription());
      } else {
        gen.writeNullField("description");
      }
      // A null result means no pixels are saved: the icon had no image, had a non-positive size,
      // or no PNG writer was available.
      final String png = encodeIconPngBase64(value);
      if (png != null) {
        gen.writeStringField("imageBase64", png);
      } else {
        gen.writeNullField("imageBase64");
      }
    }

    private static String encodeIconPngBase64(final ImageIcon icon) throws IOException {
      final Image image = icon.getImage();
      if (image == null) {
        return null;
      }
      // An icon whose image size is not known reports a non-positive size here and is saved
      // without pixels.
      final int w = icon.getIconWidth();
      final int h = icon.getIconHeight();
      if (w <= 0 || h <= 0) {
        return null;
      }
      // The icon is redrawn into a fresh ARGB buffer at its icon size, so any Image source is
      // saved as a PNG of the same kind, transparency included.
      final BufferedImage buffered = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      final Graphics2D g2 = buffered.createGraphics();
      try {
        // With a null observer, drawImage paints only what is already loaded; any part not yet
        // available stays transparent.
        g2.drawImage(image, 0, 0, null);
      } finally {
        // Disposed in finally so the graphics context is released even when drawing throws.
        g2.dispose();
      }
      final ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // ImageIO.write returns false when it finds no writer for the format; the icon is then
      // written with a null image.
      if (!ImageIO.write(buffered, "png", bos)) {
        return null;
      }
      // Standard Base64 with padding, the form the basic decoder in ImageIconDeserializer reads.
      return Base64.getEncoder().encodeToString(bos.toByteArray());
    }
  }

  private static final class ImageIconDeserializer extends StdDeserializer<ImageIcon> {
    ImageIconDeserializer() { super(ImageIcon.class); }

    @Override
    public ImageIcon deserialize(final JsonParser p, final DeserializationContext ctxt)
        throws IOException {
      final JsonNode node = p.getCodec().readTree(p);
      if (node == null || node.isNull()) {
        return null;
      }
      // A missing key and an explicit null are treated the same way for both properties.
      final String description = node.has("description") && !node.get("description").isNull()
          ? node.get("description").asText() : null;
      final String base64 = node.has("imageBase64") && !node.get("imageBase64").isNull()
          ? node.get("imageBase64").asText() : null;
      // With no image data the result is an empty ImageIcon that still carries the description.
      if (base64 == null || base64.isEmpty()) {
        final ImageIcon icon = new ImageIcon();
        if (description != null) {
          icon.setDescription(description);
        }
        return icon;
      }
      // Text that is not valid Base64 makes the basic decoder throw IllegalArgumentException.
      final byte[] bytes = Base64.getDecoder().decode(base64);
      final BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
      // ImageIO.read returns null when no reader recognises the bytes; the icon then loads empty
      // instead of failing.
      final ImageIcon icon = image != null ? new ImageIcon(image) : new ImageIcon();
      if (description != null) {
        icon.setDescription(description);
      }
      return icon;
    }
  }

  private static final class TimeBasedTriggerSerializer
      extends StdSerializer<TimeBasedTrigger> {

    TimeBasedTriggerSerializer() {
      super(TimeBasedTrigger.class);
    }

    @Override
    public void serialize(final TimeBasedTrigger value, final JsonGenerator gen,
        final SerializerProvider provider) throws IOException {
      gen.writeStartObject();
      writeFields(value, gen);
      gen.writeEndObject();
    }

    @Override
    public void serializeWithType(final TimeBasedTrigger value, final JsonGenerator gen,
        final SerializerProvider provider, final TypeSerializer typeSer) throws IOException {
      writeTypedObject(value, gen, typeSer, g -> writeFields(value, g));
    }

    private static void writeFields(final TimeBasedTrigger value, final JsonGenerator gen)
        throws IOException {
      // A null type is written as JSON null. With null, the comparisons below still always write
      // second, minute and hour, and write the day and month fields only when they are nonzero.
      final TimeBasedTrigger.TimeTriggerType type = value.getTimeTriggerType();
      if (type == null) {
        gen.writeNullField("timeTriggerType");
      } else {
        gen.writeStringField("timeTriggerType", type.name());
      }
      // The second is always written, whatever the type.
      writeIfUsedOrSet(gen, "triggerAtSecond", value.getTriggerAtSecond(), true);
      // Example for HOUR: second and minute are always written (HOUR is not MINUTE), while hour,
      // day of week, day of month and month are written only when nonzero.
      writeIfUsedOrSet(gen, "triggerAtMinute", value.getTriggerAtMinute(),
          type != TimeBasedTrigger.TimeTriggerType.MINUTE);
      writeIfUsedOrSet(gen, "triggerAtHour", value.getTriggerAtHour(),
          type != TimeBasedTrigger.TimeTriggerType.MINUTE
              && type != TimeBasedTrigger.TimeTriggerType.HOUR);
      writeIfUsedOrSet(gen, "triggerAtDayOfWeek", value.getTriggerAtDayOfWeek(),
          type == TimeBasedTrigger.TimeTriggerType.DAY_OF_WEEK);
      // MONTH and YEAR both always write the day of month; only YEAR also always writes the month.
      writeIfUsedOrSet(gen, "triggerAtDayOfMonth", value.getTriggerAtDayOfMonth(),
          type == TimeBasedTrigger.TimeTriggerType.MONTH
              || type == TimeBasedTrigger.TimeTriggerType.YEAR);
      writeIfUsedOrSet(gen, "triggerAtMonthOfYear", value.getTriggerAtMonthOfYear(),
          type == TimeBasedTrigger.TimeTriggerType.YEAR);
    }

    private static void writeIfUsedOrSet(final JsonGenerator gen, final String field,
        final int value, final boolean usedByType) throws IOException {
      // A zero in a field the type does not use is left out, so the file carries only fields the
      // type uses or that hold a nonzero value.
      if (usedByType || value != 0) {
        gen.writeNumberField(field, value);
      }
    }
  }

  // ---------------------------------------------------------------------------
  // Constructor coverage
  // ---------------------------------------------------------------------------

  /**
   * Gives non-JDK {@link Serializable} model types (other than enums)
   * {@code sun.reflect.ReflectionFactory} construction: as under Java
   * serialization, no constructor of the class runs and state comes from the
   * fields. If that cannot be set up, the default instantiator is kept.
   */
  private static final class SerializationInstantiators extends ValueInstantiators.Base {

    @Override
    public ValueInstantiator findValueInstantiator(final DeserializationConfig config,
        final BeanDescription beanDesc, final ValueInstantiator defaultInstantiator) {
      // Decided per bean type when its deserializer is built.
      final Class<?> raw = beanDesc.getBeanClass();
      // Enums and classes whose names start with java. keep Jackson's own instantiation; every
      // other Serializable type gets the constructor-free one.
      if (raw != null
          && Serializable.class.isAssignableFrom(raw)
          && !raw.isEnum()
          && !raw.getName().startsWith("java.")) {
        try {
          // Any failure while setting up the reflective constructor falls back to the default
          // instantiator instead of failing the load.
          return new SerializationValueInstantiator(raw);
        } catch (Exception ex) {
          // fall back to Jackson's own instantiator
          return defaultInstantiator;
        }
      }
      return defaultInstantiator;
    }
  }

  /** {@link ValueInstantiator} that builds without running the class's constructors. */
  private static final class SerializationValueInstantiator extends ValueInstantiator.Base {
    /**
     * Created once per bean type and reused for every instance of that type.
     */
    private final Constructor<?> serializationCtor;

    SerializationValueInstantiator(final Class<?> raw) throws NoSuchMethodException {
      super(raw);
      final Constructor<?> objectCtor = Object.class.getDeclaredConstructor();
      // Built against Object's no-arg constructor, so creating an instance runs only Object's
      // constructor. No constructor or field initialiser of raw or its superclasses runs, and
      // every field starts at its Java default until Jackson sets it.
      serializationCtor = ReflectionFactory.getReflectionFactory()
          .newConstructorForSerialization(raw, objectCtor);
      serializationCtor.setAccessible(true);
    }

    @Override
    public boolean canCreateUsingDefault() {
      // Reporting a default creator makes Jackson build the bean empty and then set its fields one
      // at a time from the file.
      return true;
    }

    @Override
    public Object createUsingDefault(final DeserializationContext ctxt) throws IOException {
      try {
        // Fields absent from the file stay null, 0 or false here; a readResolve method, if the
        // class has one, runs only after all fields are set.
        return serializationCtor.newInstance();
      } catch (Exception ex) {
        // Any reflective failure becomes an IOException that names the type and aborts the load.
        throw new IOException("Failed to instantiate " + getValueTypeDesc(), ex);
      }
    }
  }

  // ---------------------------------------------------------------------------
  // readResolve parity: a model class that repairs state through readResolve()
  // repairs it on load here too, not only under Java serialization
  // ---------------------------------------------------------------------------

  private static final class ReadResolveModifier extends BeanDeserializerModifier {
    @Override
    public JsonDeserializer<?> modifyDeserializer(final DeserializationConfig config,
        final BeanDescription beanDesc, final JsonDeserializer<?> deserializer) {
      // Looked up once per bean type when its deserializer is built; types without a readResolve
      // keep the plain deserializer.
      final Method readResolve = findReadResolve(beanDesc.getBeanClass());
      if (readResolve == null) {
        return deserializer;
      }
      return new ReadResolveDeserializer(deserializer, readResolve);
    }
  }

  private static Method findReadResolve(Class<?> cls) {
    // Walks up from the bean class and stops before Object, so an inherited readResolve of any
    // access also counts. The first one found, nearest the bean class, wins, and only a
    // no-argument method matches.
    while (cls != null && cls != Object.class) {
      try {
        final Method m = cls.getDeclaredMethod("readResolve");
        // Needed to call a private or protected readResolve.
        m.setAccessible(true);
        return m;
      } catch (NoSuchMethodException ignored) {
        cls = cls.getSuperclass();
      }
    }
    return null;
  }

  private static final class ReadResolveDeserializer extends DelegatingDeserializer {

    private final Method readResolve;

    ReadResolveDeserializer(final JsonDeserializer<?> delegatee, final Method readResolve) {
      super(delegatee);
      this.readResolve = readResolve;
    }

    @Override
    protected JsonDeserializer<?> newDelegatingInstance(final JsonDeserializer<?> newDelegatee) {
      // Jackson may create new copies of a delegating deserializer while setting it up; passing
      // readResolve along keeps the wrapper in every copy.
      return new ReadResolveDeserializer(newDelegatee, readResolve);
    }

    @Override
    public Object deserialize(final JsonParser p, final DeserializationContext ctxt)
        throws IOException {
      // The value readResolve returns replaces the one Jackson built, so the caller may get a
      // different object.
      return applyReadResolve(super.deserialize(p, ctxt));
    }

    @Override
    public Object deserialize(final JsonParser p, final DeserializationContext ctxt,
        final Object intoValue) throws IOException {
      // Also covers reading into an existing object; readResolve's result is still what comes
      // back.
      return applyReadResolve(super.deserialize(p, ctxt, intoValue));
    }

    private Object applyReadResolve(final Object value) throws IOException {
      // A null value is returned without calling readResolve.
      if (value == null) {
        return null;
      }
      try {
        // Called reflectively with no arguments; a readResolve that refills rebuilt fields and
        // returns this keeps the same instance.
        return readResolve.invoke(value);
      } catch (Exception ex) {
        // Reflection wraps an exception thrown inside readResolve in InvocationTargetException,
        // which is kept here as the cause.
        throw new IOException("readResolve failed for " + value.getClass().getName(), ex);
      }
    }
  }
}
