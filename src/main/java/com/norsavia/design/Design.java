/*
 * Holds one editable application design (components, trigger links between their ports, comments,
 * sheets, threads and properties) behind a lowercase name index that every variable lookup, rename
 * and check goes through. Designs load from Java serialization or JSON, each format falling back
 * to the other, and are cached per file through weak references. After a binary read, readResolve
 * migrates old fields, rebuilds the index, builds design variables until they settle and restores
 * port links. Add and remove methods keep the lists, the index and the listeners in step, and
 * structural changes revalidate on a background task. Variable access splits "Component.variable"
 * at the first dot and hands the rest to that component's bean.
 */
package com.norsavia.design;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.norsavia.common.Data;
import com.norsavia.common.PlatformSettings;
import com.norsavia.design.expressions.CompiledNumericCalculator;
import com.norsavia.design.expressions.ResolvedNumericExpression;
import com.norsavia.design.serialization.DesignJson;
import com.norsavia.design.variables.IResolvedMultidimensionalDataVariable;
import com.norsavia.design.variables.IResolvedNumberArrayVariable;
import com.norsavia.design.variables.IResolvedNumberMatrixVariable;
import com.norsavia.design.variables.IResolvedNumberVariable;
import com.norsavia.design.variables.IResolvedStringArrayVariable;
import com.norsavia.design.variables.IResolvedStringMatrixVariable;
import com.norsavia.design.variables.IResolvedStringVariable;
import com.norsavia.design.variables.ResolvedConstant;
import com.norsavia.design.variables.ResolvedStringConstant;
import com.norsavia.utils.BackgroundTaskExecutor;
import com.norsavia.utils.GriffinLogger;
import com.norsavia.utils.GriffinObjectInputStream;
import com.norsavia.utils.InvalidArgumentException;
import com.norsavia.utils.SerialClone;
import com.norsavia.utils.text.TextUtils;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.Logger;

/**
 * Fixes the order of the top-level JSON properties. Java serialization writes every non-transient
 * field, including the deprecated Vectors, so retyping a serialized field breaks reading existing
 * binary files while serialVersionUID stays 1.
 */
@JsonPropertyOrder({"description", "startupInfo", "sheets", "threads", "components", "links", "comments", "designProperties"})
public class Design implements Serializable, PropertyChangeListener, Cloneable {
    // Kept at 1 so binary designs saved earlier stay readable; changing it makes every earlier
    // binary file fail on the version-2 read path.
    private static final long serialVersionUID = 1L;
    // The five deprecated Vectors are only filled by older serialized designs. readResolve copies
    // them into the ArrayList fields and then sets them to null, so new saves carry them as null.
    @Deprecated
    private Vector<GAppThread> gAppThreads;
    @Deprecated
    private Vector<DesignComponent> componentList;
    @Deprecated
    private Vector<DesignComment> commentList;
    @Deprecated
    private Vector<DesignSheet> sheetList;
    @Deprecated
    private Vector<DesignComponentLink> linkList;
    
    // Thread list; getDefaultThreadName takes index 0, so the list must not be empty when that is
    // called.
    private ArrayList<GAppThread> threads;
    private ArrayList<DesignComponent> components;
    private ArrayList<DesignComment> comments;
    private ArrayList<DesignSheet> sheets;
    private ArrayList<DesignComponentLink> links;
    // Free-form key/value store saved with the design, so for binary saves every value must itself
    // be serializable.
    private HashMap<String, Object> designProperties;
    
    // Left out of JSON when null or empty.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String description;
    // Created lazily by getStartupInfo when absent.
    private GAppStartupInfo startupInfo;
    
    // Omitted from JSON while false.
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private boolean logUIUpdates;
    
    // Canonical file the design was loaded from or will be saved to. It is transient, so
    // loadDesign sets it after reading, and getRuntimeFolder needs it to be non-null.
    private transient File saveFile;
    private transient boolean designChanged;
    // Last-modified time of the file loadDesign read; a cache hit requires it to equal that file's
    // current time.
    private transient long fileTime;
    // Set by noteComponentLookup whenever a component-list or name-index query runs, and cleared
    // before each component builds its variables. updateDesignVariables uses it to tell which
    // components read other components while building.
    private transient boolean componentLookupSeen;
    // Builds that take this many whole milliseconds or more are logged as slow.
    private static final long SLOW_VARIABLE_BUILD_MS = 100;
    // Lowercase names reachable from a root component, replaced as a whole set by
    // updateActiveComponents. While it is null, before the first revalidation,
    // updateComponentWarnings leaves warnings unchanged.
    private transient HashSet<String> activeComponentNames;
    
    // Empty design with one thread named "Main" (the second argument is passed to GAppThread as
    // is), all collections empty, and the global variables component already in the name index.
    public Design(){
        threads = new ArrayList<>();
        components = new ArrayList<>();
        comments = new ArrayList<>();
        sheets = new ArrayList<>();
        links = new ArrayList<>();
        designProperties = new HashMap<>();
        componentNameMap = new HashMap<>();
        componentNameMapLock = new ReentrantReadWriteLock();
        designChanged = false;
        threads.add(new GAppThread("Main",10000));
        registerGlobalVariablesInNameMap();
    }
    
    // Builds a design from copies of the given elements. Each component is deep-copied with
    // SerialClone, gets a fresh UUID and cleared port connections, is attached to this design and
    // is indexed by name; comments are copied as they are. No default thread is added and no name
    // listener is registered on the copies.
    public Design(ArrayList<DesignComponent> comps, ArrayList<DesignComponentLink> lnks, ArrayList<DesignComment> cmnts){
        threads = new ArrayList<>();
        components = new ArrayList<>();
        comments = new ArrayList<>();
        sheets = new ArrayList<>();
        links = new ArrayList<>();
        designProperties = new HashMap<>();
        componentNameMap = new HashMap<>();
        componentNameMapLock = new ReentrantReadWriteLock();
        registerGlobalVariablesInNameMap();
        if(comps != null){
            for(DesignComponent comp: comps){
                DesignComponent cloneComp;
                cloneComp = (DesignComponent) SerialClone.clone(comp);
                // The new UUID keeps the copy from matching the original by id. The connections
                // are cleared because they still point at ports of the source components.
                cloneComp.getGAppBean().setUniqueID(UUID.randomUUID());
                for(TriggerInput input: cloneComp.getGAppBean().getTriggerInputs()){
                    input.setConnectedTo(null);
                }
                for(TriggerOutput output: cloneComp.getGAppBean().getTriggerOutputs()){
                    output.setConnectedTo(null);
                }
                cloneComp.getGAppBean().setDesign(this);
                components.add(cloneComp);
                addToComponentNameMap(cloneComp);
            }
            // Variables are built only after all copies are indexed, so copies that look each
            // other up by name can resolve.
            updateDesignVariables();
        }
        if(cmnts != null){
            for(DesignComment comment: cmnts){
                DesignComment cloneComment = (DesignComment) SerialClone.clone(comment);
                comments.add(cloneComment);
            }
        }
        if(lnks != null){
            // A link cannot be copied directly because its ports belong to the originals. It is
            // rebuilt by finding each port's position on the original component and taking the
            // same position on the copy with the same name. For example, a link from output 1 of
            // "Valve2" to input 0 of "Tank1" becomes a link from output 1 of the copied Valve2 to
            // input 0 of the copied Tank1.
            for(DesignComponentLink link: lnks){
                String fromName = link.getFromComponent().getName();
                String toName = link.getToComponent().getName();
                int outputTriggerIndex = -1;
                int inputTriggerIndex = -1;
                int idx = 0;
                for(TriggerOutput out: link.getFromComponent().getGAppBean().getTriggerOutputs()){
                    if(out == link.getOutPort()){
                        outputTriggerIndex = idx;
                        break;
                    }
                    idx++;
                }
                idx = 0;
                for(TriggerInput in: link.getToComponent().getGAppBean().getTriggerInputs()){
                    if(in == link.getInPort()){
                        inputTriggerIndex = idx;
                        break;
                    }
                    idx++;
                }
                // A port not found on its component leaves its index at -1 and the link is
                // dropped. The same happens when an end component was not among the copies or has
                // too few ports.
                if(outputTriggerIndex >= 0 && inputTriggerIndex >= 0){
                    DesignComponent from = null;
                    DesignComponent to = null;
                    TriggerOutput out = null;
                    TriggerInput in = null;
                    if(componentNameMapContains(fromName)){
                        from = getFromComponentNameMap(fromName);
                        if(from.getGAppBean().getTriggerOutputs().length > outputTriggerIndex){
                            out = from.getGAppBean().getTriggerOutputs()[outputTriggerIndex];
                        }
                    }
                    if(componentNameMapContains(toName)){
                        to = getFromComponentNameMap(toName);
                        if(to.getGAppBean().getTriggerInputs().length > inputTriggerIndex){
                            in = to.getGAppBean().getTriggerInputs()[inputTriggerIndex];
                        }
                    }
                    if((in != null) && (out != null)){
                        // A link that fails to construct is printed to standard error and skipped;
                        // the rest of the copy is kept.
                        try{
                            DesignComponentLink cloneLink = new DesignComponentLink(from, out, to, in);
                            links.add(cloneLink);
                        }catch(Exception ex){
                            ex.printStackTrace(System.err);
                        }
                    }
                }
            }
        }
        // Properties are not carried over; the map is replaced with an empty one.
        designProperties = new HashMap<>();
    }
    
    // Brings links and port connections into agreement after loading. When links were stored, each
    // link's output and input are pointed at each other in both directions. When none were stored,
    // links are derived from every output port's connection by finding the component that owns the
    // connected input's bean.
    private void generateDesignComponentLinks() throws Exception{
        if(this.links != null && !this.links.isEmpty()){
            for(DesignComponentLink link: this.links){
                if(link.getOutPort().getConnectedTo() != link.getInPort()){
                    link.getOutPort().setConnectedTo(link.getInPort());
                }
                if(link.getInPort().getConnectedTo() != link.getOutPort()){
                    link.getInPort().setConnectedTo(link.getOutPort());
                }
            }
        }else{
            this.links = new ArrayList<>();
            for(DesignComponent dsgC: this.components){
                TriggerOutput[] outPorts = dsgC.getGAppBean().getTriggerOutputs();
                for(TriggerOutput outPort: outPorts){
                    if(outPort.getConnectedTo() != null){
                        TriggerInput inPort = outPort.getConnectedTo();
                        GAppBean toBean = inPort.getBean();
                        for(DesignComponent toComp: this.components){
                            if(toComp.getGAppBean() == toBean){
                                DesignComponentLink link = new DesignComponentLink(dsgC, outPort, toComp, inPort);
                                // A derived link must lie on one sheet, so the target component is
                                // moved onto the source component's sheet.
                                if(dsgC.getSheet() != toComp.getSheet()){
                                    toComp.setSheet(dsgC.getSheet());
                                }
                                link.setSheet(dsgC.getSheet());
                                this.links.add(link);
                            }
                        }
                    }
                }
            }
        }
    }
    
    // Carries runtime state from a previously loaded design into the matching components of this
    // one. It walks the name index under its read lock, so the global variables component is
    // included. Each component is paired by findMatchingComponent; an error on one component is
    // logged and the others still run, and components without a match are left as they are.
    public void copyTransientProperties(Design from, Logger logger){
        Lock readLock = componentNameMapLock.readLock();
        readLock.lock();
        try{
            Iterator<DesignComponent> mapValues = componentNameMap.values().iterator();
            while(mapValues.hasNext()){
                DesignComponent component = mapValues.next();
                DesignComponent fromComponent = findMatchingComponent(from, component.getGAppBean().getName(), component.getGAppBean().getClass(), component.getGAppBean().getUniqueID());
                if(fromComponent != null){
                    if(component.getGAppBean().isDebug()){
                        logger.debug("Refreshing Component {} from previous design.", component.getName());
                    }
                    try{
                        component.getGAppBean().copyTransientProperties(fromComponent.getGAppBean());
                    }catch(Exception ex){
                        logger.error("Error refreshing component {}", component.getName(), ex);
                    }
                    continue;
                }
                if(component.getGAppBean().isDebug()){
                    logger.debug("Component {} not found in previous design. No refresh operation done.", component.getName());
                }
            }
        }finally{
            readLock.unlock();
        }
    }
    
    // Looks first in from for a component with the same name whose bean is an instance of type,
    // then for one whose bean has the same unique id and type. A renamed component therefore still
    // matches by id, and a same-named component of another class is not matched by name.
    private DesignComponent findMatchingComponent(Design from, String name, Class type, UUID id){
        DesignComponent returnValue = null;
        if(from.componentNameMapContains(name) && type.isInstance(from.getFromComponentNameMap(name).getGAppBean())){
            returnValue = from.getFromComponentNameMap(name);
        }
        if(returnValue == null){
            for(DesignComponent comp: from.components){
                if(comp.getGAppBean().getUniqueID().equals(id)){
                    if(type.isInstance(comp.getGAppBean())){
                        returnValue = comp;
                        break;
                    }
                }
            }
        }
        return returnValue;
    }
    
    // Called by Java serialization after a design is read; its return value replaces the object
    // that was read. Transient fields come back empty, so the lock, the index and the flags are
    // created here before anything uses them.
    private Object readResolve(){
        this.componentNameMap = new HashMap<>();
        this.componentNameMapLock = new ReentrantReadWriteLock();
        this.designChanged = false;
        if(this.designProperties == null){
            this.designProperties = new HashMap<>();
        }
        // Older files stored the lists in the deprecated Vectors. Their contents move into the
        // ArrayLists only when the new field was absent from the stream.
        if(this.threads == null){
            this.threads = new ArrayList<>();
            if(this.gAppThreads != null){
                this.threads.addAll(this.gAppThreads);
            }
        }
        this.gAppThreads = null; // Deleting deprecated variable.
            
        if(this.components == null){
            this.components = new ArrayList<>();
            if(this.componentList != null){
                this.components.addAll(this.componentList);
            }
        }
        if(this.comments == null){
            this.comments = new ArrayList<>();
            if(this.commentList != null){
                this.comments.addAll(this.commentList);
            }
        }
        if(this.links == null){
            this.links = new ArrayList<>();
            if(this.linkList != null){
                this.links.addAll(this.linkList);
            }
        }
        if(this.sheets == null){
            this.sheets = new ArrayList<>();
            if(this.sheetList != null){
                this.sheets.addAll(this.sheetList);
            }
        }
        this.componentList = null;  // Deleting deprecated variable.
        this.linkList = null;       // Deleting deprecated variable.
        this.commentList = null;    // Deleting deprecated variable.
        this.sheetList = null;      // Deleting deprecated variable.
        // Order matters. Beans are attached to this design first, then the name index is built,
        // then variables are built because they look components up by name, and only then are
        // owner references restored on the variables just built.
        this.components.forEach( (comp) -> {
            comp.getGAppBean().setDesign(this);
        });
        generateComponentNameMap();
        updateDesignVariables();
        restoreOwnerReferences();
        try{
            // Designs saved without sheets get a single sheet, and every component and comment
            // without a sheet is placed on it. This happens before links are generated, because
            // link generation copies sheets from components.
            if(this.sheets.isEmpty()){
                DesignSheet defaultSheet = new DesignSheet();
                defaultSheet.setSheetName("Main Sheet");
                this.sheets.add(defaultSheet);
                components.stream().filter((comp) -> (comp.getSheet() == null)).forEachOrdered((comp) -> {
                    comp.setSheet(defaultSheet);
                });
                comments.stream().filter((comment) -> (comment.getSheet() == null)).forEachOrdered((comment) -> {
                    comment.setSheet(defaultSheet);
                });
            }
            generateDesignComponentLinks();
        }catch(Exception ex){
            GriffinLogger.error("Error generating the component links of the design.", ex);
        }
        // Port positions are updated last, after links and sheets are settled.
        components.forEach( (comp) -> {
            if(comp.getGAppBean() != null){
                comp.updatePortPositions();
            }
        });
        return this;
    }
    
    // Builds design variables for the global variables bean and for every component, then repeats
    // for components that looked up other components while building, because their variables can
    // depend on components built later in the list. Each dependent component is rebuilt until a
    // pass changes no signature, for at most dependent count plus one extra passes. For example,
    // with 5 components of which 2 look others up, and all stable on the first repeat, the log
    // reports 2 passes and 7 component rebuilds.
    private void updateDesignVariables(){
        long started = System.nanoTime();
        refreshGlobalVariables();
        int count = components.size();
        String[] signatures = new String[count];
        List<Integer> dependent = new ArrayList<>();
        for(int i = 0; i < count; i++){
            // Cleared per component so the flag reflects only lookups made while this component
            // builds.
            componentLookupSeen = false;
            updateDesignVariables(components.get(i));
            if(componentLookupSeen){
                dependent.add(i);
            }
            signatures[i] = designVariableSignature(components.get(i).getGAppBean());
        }
        // Components that looked up other components are rebuilt until their variables stop changing.
        int passes = 1;
        int rebuilds = count;
        boolean settled = dependent.isEmpty();
        // With 2 dependent components the loop runs while passes is 1, 2 or 3, giving at most 3
        // extra rounds of 2 rebuilds each.
        while(!settled && passes <= dependent.size() + 1){
            passes++;
            settled = true;
            for(int i : dependent){
                updateDesignVariables(components.get(i));
                rebuilds++;
                String rebuilt = designVariableSignature(components.get(i).getGAppBean());
                if(!rebuilt.equals(signatures[i])){
                    signatures[i] = rebuilt;
                    settled = false;
                }
            }
        }
        // Once the limit is reached, one more rebuild decides which components still change, and
        // only those are named in the warning.
        if(!settled){
            reportUnsettledDesignVariables(dependent, signatures);
        }
        // Cached expressions may refer to variables that were just rebuilt, so the cache is
        // dropped and filled again on demand.
        expressionResolvedVariables = null;
        long millis = (System.nanoTime() - started) / 1000000;
        GriffinLogger.info("Design variables rebuilt in " + millis + " ms: " + count + " components, " + dependent.size() + " depend on other components, " + passes + " pass(es), " + rebuilds + " component rebuilds.");
    }
    
    // Rebuilds each dependent component once more and compares the result with its last signature.
    // Components whose signature still differs are named in a single warning; if all match,
    // nothing is logged.
    private void reportUnsettledDesignVariables(List<Integer> dependent, String[] signatures){
        List<String> unsettled = new ArrayList<>();
        for(int i : dependent){
            updateDesignVariables(components.get(i));
            String rebuilt = designVariableSignature(components.get(i).getGAppBean());
            if(!rebuilt.equals(signatures[i])){
                if(components.get(i).getGAppBean() != null){
                    unsettled.add(components.get(i).getGAppBean().getName());
                }
            }
        }
        if(unsettled.isEmpty()){
            return;
        }
        GriffinLogger.warn("Design variables never settled. These components build different variables every time they are asked, so something they read is changing underneath them, or they refer to each other in a cycle: " + unsettled.stream().collect(Collectors.joining(", ")));
    }
    
    // Called from every component-list and name-index query, so any such call made inside a bean's
    // updateDesignVariables marks that bean as dependent.
    private void noteComponentLookup(){
        componentLookupSeen = true;
    }
    
    // Summarizes a bean's variable layout as text so two layouts can be compared with equals. Each
    // variable adds its class name, "|", its name, then "|" and the array size for number or
    // string arrays, and ";"; a null slot adds only ";". For example, a variable named "speed"
    // gives "<class name>|speed;". Beans that are not AbstractGAppBean, or have no variable array,
    // give an empty signature and so always compare equal.
    private String designVariableSignature(GAppBean bean){
        if(!(bean instanceof AbstractGAppBean)){
            return "";
        }
        DesignVariable[] variables = ((AbstractGAppBean) bean).getDesignVariables();
        if(variables == null){
            return "";
        }
        StringBuilder signature = new StringBuilder();
        for(DesignVariable variable : variables){
            if(variable == null){
                signature.append(';');
                continue;
            }
            signature.append(variable.getClass().getName())
                .append('|')
                .append(variable.getName());
            if(variable instanceof INumberArrayVariable){
                signature.append('|').append(((INumberArrayVariable) variable).getArraySize());
            }else if(variable instanceof IStringArrayVariable){
                signature.append('|').append(((IStringArrayVariable) variable).getArraySize());
            }
            signature.append(';');
        }
        return signature.toString();
    }
    
    // Builds one component's variables. InvalidArgumentException is logged as a warning and
    // anything else as an error, so one bad component never stops the others. Build time is
    // truncated to whole milliseconds, so 99.9 ms counts as 99 and is not reported.
    private void updateDesignVariables(DesignComponent component){
        GAppBean bean = component.getGAppBean();
        if(bean == null){
            return;
        }
        long started = System.nanoTime();
        try{
            bean.updateDesignVariables();
        }catch(InvalidArgumentException ex){
            GriffinLogger.warn("Cannot create design variables for component " + bean.getName() + ": " + ex.getMessage());
        }catch(Exception ex){
            GriffinLogger.error("Error creating design variables for component " + bean.getName(), ex);
        }
        long millis = (System.nanoTime() - started) / 1000000;
        if(millis >= SLOW_VARIABLE_BUILD_MS){
            GriffinLogger.warn("Component " + bean.getName() + " (" + bean.getClass().getSimpleName() + ") took " + millis + " ms to build its design variables.");
        }
    }
    
    // Points every design variable back at its bean, and gives every trigger input that has no
    // bean its owning bean. readResolve calls this once variables exist, because these references
    // are needed after deserialization. Inputs that already have a bean are left as they are.
    private void restoreOwnerReferences(){
        for(DesignComponent component : components){
            GAppBean bean = component.getGAppBean();
            if(bean == null){
                continue;
            }
            if(bean instanceof AbstractGAppBean){
                DesignVariable[] variables = ((AbstractGAppBean) bean).getDesignVariables();
                if(variables != null){
                    for(DesignVariable variable : variables){
                        if(variable != null){
                            variable.restoreOwnerBean(bean);
                        }
                    }
                }
            }
            TriggerInput[] inputs = bean.getTriggerInputs();
            if(inputs != null){
                for(TriggerInput input : inputs){
                    if(input != null && input.getBean() == null){
                        input.setBean(bean);
                    }
                }
            }
        }
    }
    
    // Shifts every component and comment by the same amount so the leftmost and topmost elements
    // sit at 10, never moving anything right or down. For example, with the smallest x at 50 and
    // the smallest y at 5, everything moves 40 left and y stays the same, because a minimum of 10
    // or less gives no shift. With no elements the deltas are computed from MAX_VALUE, but there
    // is nothing to move.
    public void compactLayout(){
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        
        for(DesignComponent comp: components){
            Point pos = comp.getGuiLocation();
            if(pos.x < minX){
                minX = pos.x;
            }
            if(pos.y < minY){
                minY = pos.y;
            }
        }
        for(DesignComment comm: comments){
            Point pos = comm.getGuiLocation();
            if(pos.x < minX){
                minX = pos.x;
            }
            if(pos.y < minY){
                minY = pos.y;
            }
        }
        
        int xDelta = 0;
        int yDelta = 0;
        if(minX > 10){
            xDelta = minX-10;
        }
        if(minY > 10){
            yDelta = minY-10;
        }
        if((xDelta > 0) || (yDelta > 0)){
            for(DesignComponent comp: components){
                Point pos = comp.getGuiLocation();
                pos.x -= xDelta;
                pos.y -= yDelta;
                comp.setGuiLocation(pos);
            }
            for(DesignComment comm: comments){
                Point pos = comm.getGuiLocation();
                pos.x -= xDelta;
                pos.y -= yDelta;
                comm.setGuiLocation(pos);
            }
        }
    }
    
    // Snaps all components to the grid, working left to right by x. Each component taken from the
    // list is snapped, then straightenLinks lines up its downstream components with it and removes
    // them from the list, so they are not snapped again on their own.
    public void alignComponents(int gridSize){
        ArrayList<DesignComponent> componentsToMove = new ArrayList<>();
        componentsToMove.addAll(components);
        Collections.sort(componentsToMove, (DesignComponent x, DesignComponent y) -> (x.getGuiLocation().x - y.getGuiLocation().x));
        while (!componentsToMove.isEmpty()) {
            DesignComponent dsgComp = componentsToMove.remove(0);
            snapXYLocation(dsgComp, gridSize, -1);
            straightenLinks(dsgComp, componentsToMove, gridSize);
        }
    }
    
    // Follows each connected output of startComp to a component still in otherComponents. If the
    // two ports differ vertically by at most gridSize, the target is moved by that difference,
    // snapped on x, removed from the list and followed in turn; if the ports already line up, the
    // target is only removed and followed. A larger difference leaves the target in the list to be
    // snapped on its own later. Removing each target before recursing stops cycles from repeating.
    private void straightenLinks(DesignComponent startComp, ArrayList<DesignComponent> otherComponents, int gridSize){    
        TriggerOutput[] outPorts = startComp.getGAppBean().getTriggerOutputs();
        for (TriggerOutput outPort : outPorts) {
            if (outPort.getConnectedTo() != null) {
                GAppBean outBean = outPort.getConnectedTo().getBean();
                DesignComponent outComp = null;
                int size = otherComponents.size();
                int foundIndex = -1;
                for (int j=0;j<size;j++) {
                    if (otherComponents.get(j).getGAppBean() == outBean) {
                        foundIndex = j;
                        outComp = otherComponents.get(j);
                        break;
                    }
                }
                if (outComp != null) {
                    // This difference is added to the target's y to bring the two ports to the
                    // same height.
                    int yDelta = (outPort.getPortLocation().y - outPort.getConnectedTo().getPortLocation().y);
                    if (yDelta != 0) {
                        if (Math.abs(yDelta) <= gridSize) {
                            int yLoc = outComp.getGuiLocation().y + yDelta;
                            snapXYLocation(outComp, gridSize, yLoc);
                            otherComponents.remove(foundIndex);
                            straightenLinks(outComp, otherComponents, gridSize);
                        }
                    } else {
                        otherComponents.remove(foundIndex);
                        straightenLinks(outComp, otherComponents, gridSize);
                    }
                }
            }
        }
    }
    
    // Rounds x to a multiple of gridSize, rounding up only when the remainder is more than a third
    // of the grid, then raises x to at least gridSize. A negative yLoc means y is rounded to the
    // nearest multiple and raised to at least gridSize; otherwise y is set to yLoc without
    // snapping. With gridSize 30: x 41 has remainder 11, above 10, so it becomes 60; x 39 becomes
    // 30; y 46 has remainder 16, above 15, so it becomes 60. gridSize must be positive, since it
    // is the divisor.
    private void snapXYLocation(DesignComponent comp, int gridSize, int yLoc){
        Point loc = comp.getGuiLocation();
        int delta = loc.x % gridSize;
        if (delta > (gridSize / 3)) {
            loc.x += (gridSize - delta);
        } else {
            loc.x -= delta;
        }
        if (loc.x < gridSize) {
            loc.x = gridSize;
        }
        if (yLoc<0) {
            delta = loc.y % gridSize;
            if (delta > (gridSize / 2)) {
                loc.y += (gridSize - delta);
            } else {
                loc.y -= delta;
            }
            if (loc.y < gridSize) {
                loc.y = gridSize;
            }
        } else {
            loc.y = yLoc;
        }
        comp.setGuiLocation(loc);
    }
    
    public boolean isDesignChanged(){
        return this.designChanged;
    }
    
    // Marks the design changed and forwards the event to every component. A move never triggers
    // revalidation and an UNKNOWN event always does. Any other event revalidates only when it
    // touches something other than a comment, so editing comments does not recheck components.
    public void designChanged(DesignChangeEvent evt){
        this.designChanged = true;
        components.forEach( (comp) -> {
            comp.designChanged(evt);
        });
        if(evt.changeType == DesignChangeEvent.MOVED){
            return;
        }
        boolean revalidate = false;
        if (evt.changeType == DesignChangeEvent.UNKNOWN) {
            revalidate = true;
        }else{
            for(DesignElement e: evt.getChangedComponent()){
                if(e instanceof DesignComment){
                    continue;
                }else{
                    revalidate = true;
                    break;
                }
            }
        }
        if(revalidate){
            revalidate();
        }
    }
    
    // Runs the three checks on the background executor, in this order, because
    // updateComponentWarnings reads the active set that updateActiveComponents has just produced.
    // The method returns at once, so the results appear later.
    public void revalidate(){
        BackgroundTaskExecutor.getInstance().execute( () -> {
            validateConfiguration();
            updateActiveComponents();
            updateComponentWarnings();
        });
    }
    
    // Marks as active every component reachable through output links from a root (a component with
    // no trigger inputs), plus the global variables component, all as lowercase names. The set is
    // built separately and assigned only at the end, so a failure keeps the previous set.
    private void updateActiveComponents(){
        try{
            HashSet<String> active = new HashSet<>();
            active.add(GlobalVariablesBean.COMPONENT_NAME.toLowerCase());
            // Works on a copy of the component list, so edits made while the background task runs
            // do not change what this pass iterates.
            new ArrayList<>(components).stream().map((cmp) -> cmp.getGAppBean()).forEachOrdered((bean) -> {
                TriggerInput[] ins = bean.getTriggerInputs();
                if (ins == null || ins.length == 0) {
                    depthFistSearchOfConnectedBeans(bean, active);
                }
            });
            activeComponentNames = active;
        }catch(Exception ex){
            GriffinLogger.error("Error udpating active component list.", ex);
        }
    }
    
    // Depth-first walk over output connections. add returns false for a name already present,
    // which ends the walk there and stops cycles from recursing forever.
    private void depthFistSearchOfConnectedBeans(GAppBean bean, HashSet<String> result){
        if(!result.add(bean.getName().toLowerCase())){
            return;
        }
        TriggerOutput[] outs = bean.getTriggerOutputs();
        if(outs != null && outs.length > 0){
            for(TriggerOutput out: outs){
                TriggerInput connectedIn = out.getConnectedTo();
                if(connectedIn != null){
                    GAppBean connectedBean = connectedIn.getBean();
                    depthFistSearchOfConnectedBeans(connectedBean, result);
                }
            }
        }
    }
    
    // Asks each component, from a copy of the list, to recheck its configuration. The first
    // exception stops the remaining checks and is logged.
    private void validateConfiguration(){
        try{
            new ArrayList<>(components).forEach( (c) -> {
                c.checkConfigurationNow();
            });
        }catch(Exception ex){
            GriffinLogger.error("Error checking component configuration.", ex);
        }
    }
    
    // Sets a warning on each active component that refers to a variable of an inactive component.
    // A reference counts when it is non-blank, is not a number and contains a dot, and the text
    // before its first dot begins with a letter; that text is taken as the component name.
    // Inactive components get their warnings cleared. For example, "Pump1.flow" warns if Pump1
    // cannot be reached from any root.
    private void updateComponentWarnings(){
        try{
            if(activeComponentNames == null){
                return;
            }
            new ArrayList<>(components).forEach( (cmp) -> {
                try{
                    boolean warn = false;
                    if(activeComponentNames.contains(cmp.getName().toLowerCase())){
                        String[] vars = cmp.getGAppBean().getReferencedVariables();
                        if(vars != null && vars.length > 0){
                            for(String var: vars){
                                if(var != null && !var.trim().isEmpty() && !TextUtils.isDouble(var)){
                                    String[] tokens = var.split("\\.", 2);
                                    if(tokens.length == 2 && Character.isAlphabetic(tokens[0].charAt(0)) && !activeComponentNames.contains(tokens[0].toLowerCase())) {
                                        warn = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    cmp.setWarnings(warn);
                }catch(Exception warnEx){
                    cmp.setWarnings(true);
                    GriffinLogger.error("Error checking warning status for component " + cmp.getName());
                }
            });
        }catch(Exception ex){
            GriffinLogger.error("Error checking component warning status.", ex);
        }
    }
    
    // Global variables are rebuilt after the save file changes, and the rebuild also drops cached
    // expressions.
    public void setSaveFile(File saveFile){
        this.saveFile = saveFile;
        refreshGlobalVariables();
    }
    
    public File getSaveFile(){
        return this.saveFile;
    }
    
    public int getComponentCount(){
        return components.size();
    }
    
    // Counts as a component lookup for dependency tracking in updateDesignVariables; so does every
    // other query here that calls noteComponentLookup.
    public DesignComponent getComponentAt(int index){
        noteComponentLookup();
        return components.get(index);
    }
    
    public int getIndexOfComponent(DesignComponent component){
        return components.indexOf(component);
    }
    
    public DesignComponent[] getComponents(){
        noteComponentLookup();
        return components.toArray(new DesignComponent[components.size()]);
    }
    
    // Read-only view backed by the live list, so it reflects later additions and removals.
    public List<DesignComponent> getComponentList(){
        noteComponentLookup();
        return java.util.Collections.unmodifiableList(components);
    }
    
    // Sheets are matched by identity.
    public DesignComponent[] getComponents(DesignSheet sheet){
        noteComponentLookup();
        ArrayList<DesignComponent> list = new ArrayList<>();
        for(DesignComponent comp: components){
            if(comp.getSheet() == sheet){
                list.add(comp);
            }
        }
        return list.toArray(new DesignComponent[list.size()]);
    }
    
    // Attaches the component and, if its name is already taken in any letter case, renames it to
    // its class's simple name plus the first free number before indexing it. It listens for the
    // bean's "name" changes so renames keep the index current. Unlike addElements it does not call
    // designChanged, so the design is not marked changed here.
    public void addComponent(DesignComponent component){
        component.getGAppBean().setDesign(this);
        if(!isBeanNameUnique(component.getGAppBean().getName())){
            try{
                component.getGAppBean().setName(generateUniqueBeanName(component.getGAppBean().getClass().getSimpleName()));
            }catch(Exception ex){
                ex.printStackTrace(System.err);
            }
        }
        components.add(component);
        addToComponentNameMap(component);
        component.getGAppBean().addPropertyChangeListener("name", this);
        if(listeners != null) {
            notifyChangeListeners(component, DesignChangeEvent.ADDED);
        }
    }
    
    // Adds many elements and raises a single ADDED event. Components go through the same attach,
    // rename, index and listener steps as in addComponent, while links and comments are appended
    // as given. designChanged runs first, marking the design changed and possibly revalidating,
    // and then the listeners receive the same event.
    public void addElements(DesignComponent[] comps, DesignComponentLink[] lnks, DesignComment[] cmnts){
        ArrayList<DesignElement> elements = new ArrayList<>();
        if(comps != null){
            for(DesignComponent component: comps){
                component.getGAppBean().setDesign(this);
                if(!isBeanNameUnique(component.getGAppBean().getName())){
                    try{
                        component.getGAppBean().setName(generateUniqueBeanName(component.getGAppBean().getClass().getSimpleName()));
                    }catch(Exception ex){
                        ex.printStackTrace(System.err);
                    }
                }
                components.add(component);
                addToComponentNameMap(component);
                component.getGAppBean().addPropertyChangeListener("name", this);
                elements.add(component);
            }
        }
        if(lnks != null){
            for(DesignComponentLink link: lnks){
                links.add(link);
                elements.add(link);
            }
        }
        if(cmnts != null){
            for(DesignComment comment: cmnts){
                comments.add(comment);
                elements.add(comment);
            }
        }
        if(!elements.isEmpty()){
            DesignChangeEvent evt = new DesignChangeEvent(elements, DesignChangeEvent.ADDED);
            designChanged(evt);
            if(listeners != null) {
                notifyChangeListeners(evt);
            }
        }
    }
    
    // Removes many elements and raises a single DELETED event. Each removed component first loses
    // every link that touches it; the contains checks keep a link from appearing twice in the
    // event when it joins two removed components or is also passed in lnks. The component is then
    // detached, dropped from the index under its current name and no longer listened to.
    public void removeElements(DesignComponent[] comps, DesignComponentLink[] lnks, DesignComment[] cmnts){
        ArrayList<DesignElement> delElements = new ArrayList<>();
        if(comps != null){
            for(DesignComponent component: comps){
                DesignComponentLink[] delLinks = getConnectedLinks(component);
                for(DesignComponentLink link: delLinks){
                    link.unLink();
                    links.remove(link);
                    if(!delElements.contains(link)){
                        delElements.add(link);
                    }
                }
                component.getGAppBean().setDesign(null);
                removeFromComponentNameMap(component.getGAppBean().getName());
                components.remove(component);
                component.getGAppBean().removePropertyChangeListener("name", this);
                delElements.add(component);
            }
        }
        if(lnks != null){
            for(DesignComponentLink link: lnks){
                link.unLink();
                links.remove(link);
                if(!delElements.contains(link)){
                    delElements.add(link);
                }
            }
        }
        if(cmnts != null){
            for(DesignComment comment: cmnts){
                comments.remove(comment);
                delElements.add(comment);
            }
        }
        if(!delElements.isEmpty()){
            DesignChangeEvent evt = new DesignChangeEvent(delElements, DesignChangeEvent.DELETED);
            designChanged(evt);
            if(listeners != null) {
                notifyChangeListeners(evt);
            }
        }
    }
    
    // Prepares a design that is about to be pasted onto toSheet. Pasted components whose names
    // clash with this design are renamed, avoiding both this design's names and every name in the
    // pasted set. If any pasted trigger starter shares a start sequence number with a starter
    // already in the design, all pasted starters are renumbered to follow the existing ones while
    // keeping their own spacing.
    public void prepareDesignForPaste(Design designToPaste, DesignSheet toSheet){
        // Start by fixing duplicate name issues.
        HashSet<String> newNameExcludeList = new HashSet<>();
        // All pasted names are reserved first so a renamed component cannot take the name of
        // another pasted component.
        designToPaste.components.forEach( (mergeComp) -> {
            newNameExcludeList.add(mergeComp.getGAppBean().getName());
        });
        designToPaste.components.forEach( (mergeComp) -> {
            String origName = mergeComp.getGAppBean().getName();
            if(!isBeanNameUnique(origName)){
                try{
                    String newName = generateUniqueBeanName(mergeComp.getGAppBean().getClass().getSimpleName(), newNameExcludeList);
                    mergeComp.getGAppBean().setName(newName);
                    newNameExcludeList.add(newName);
                }catch(InvalidDesignArgument ex){
                    ex.printStackTrace(System.err);
                }
            }
        });
        ArrayList<TriggerStarter> startComps = new ArrayList<>();
        int pastedMinStartNumber = Integer.MAX_VALUE;
        for(DesignComponent dsgC: designToPaste.components){
            if(dsgC.getGAppBean() instanceof TriggerStarter){
                TriggerStarter s = (TriggerStarter) dsgC.getGAppBean();
                startComps.add(s);
                if(pastedMinStartNumber > s.getStartSequenceNumber()){
                    pastedMinStartNumber = s.getStartSequenceNumber();
                }
            }
        }
        if(startComps.size() < 1){
            return;
        }
        // Have Start Components.
        ArrayList<Integer> designSeqNumbers = new ArrayList<>();
        ArrayList<Integer> sheetSeqNumbers = new ArrayList<>();
        for(DesignComponent dsgC: this.components){
            if(dsgC.getGAppBean() instanceof TriggerStarter){
                TriggerStarter s = (TriggerStarter) dsgC.getGAppBean();
                designSeqNumbers.add(s.getStartSequenceNumber());
                if(dsgC.getSheet() == toSheet){
                    sheetSeqNumbers.add(s.getStartSequenceNumber());
                }
            }
        }
        boolean noConflict = true;
        for(TriggerStarter s: startComps){
            if(designSeqNumbers.contains(s.getStartSequenceNumber())){
                noConflict = false;
                break;
            }
        }
        if(noConflict){
            return;
        }
        // The new base continues the last gap on the destination sheet: starters at 100 and 200
        // give 300, and a single starter at 150 gives 250. With no starters on that sheet the same
        // rule uses the whole design, so starters at 100 and 300 elsewhere give 500.
        Collections.sort(sheetSeqNumbers);
        int startSequenceNumber = 100;
        if(sheetSeqNumbers.size() > 1){
            startSequenceNumber = sheetSeqNumbers.get(sheetSeqNumbers.size()-1) + (sheetSeqNumbers.get(sheetSeqNumbers.size()-1)-sheetSeqNumbers.get(sheetSeqNumbers.size()-2));
        }else if(!sheetSeqNumbers.isEmpty()){
            startSequenceNumber = sheetSeqNumbers.get(sheetSeqNumbers.size()-1)+100;
        }else{
            // No trigger starts on the destination sheet. 
            Collections.sort(designSeqNumbers);
            if(designSeqNumbers.size() > 1){
                startSequenceNumber = designSeqNumbers.get(designSeqNumbers.size()-1) + (designSeqNumbers.get(designSeqNumbers.size()-1)-designSeqNumbers.get(designSeqNumbers.size()-2));
            }else if(!designSeqNumbers.isEmpty()){
                startSequenceNumber = designSeqNumbers.get(designSeqNumbers.size()-1)+100;
            }
        }
        // Offsets keep the pasted spacing: pasted numbers 10 and 20 with a base of 300 become 300
        // and 310.
        for(TriggerStarter s: startComps){
            s.setStartSequenceNumber(startSequenceNumber + (s.getStartSequenceNumber() - pastedMinStartNumber));
        }
    }
    
    public void removeComponentAt(int index){
        removeComponent(components.get(index));
    }
    
    // Removes the connected links one by one through removeLink, so listeners hear a DELETED event
    // for each link before the one for the component. Unlike removeElements it does not call
    // designChanged.
    public void removeComponent(DesignComponent component){
        DesignComponentLink[] delLinks = getConnectedLinks(component);
        for(DesignComponentLink delLink: delLinks){
            removeLink(delLink);
        }
        component.getGAppBean().setDesign(null);
        removeFromComponentNameMap(component.getGAppBean().getName());
        components.remove(component);
        component.getGAppBean().removePropertyChangeListener("name", this);
        if(listeners != null) {
            notifyChangeListeners(component, DesignChangeEvent.DELETED);
        }
    }
    
    public int getLinkCount(){
        return links.size();
    }
    
    public DesignComponentLink getLinkAt(int index){
        return links.get(index);
    }
    
    public int getIndexOfLink(DesignComponentLink link){
        return links.indexOf(link);
    }
    
    public DesignComponentLink[] getLinks(){
        return links.toArray(new DesignComponentLink[]{});
    }
    
    // Read-only view backed by the live link list.
    public List<DesignComponentLink> getLinkList(){
        return java.util.Collections.unmodifiableList(links);
    }
    
    // Only listeners are told; the design is not marked changed and no revalidation runs.
    public void addLink(DesignComponentLink link){
        links.add(link);
        if(listeners != null) {
            notifyChangeListeners(link, DesignChangeEvent.ADDED);
        }
    }
    
    public void removeLinkAt(int index){
        removeLink(links.get(index));
    }
    
    // unLink runs before the link is removed from the list, and only then are listeners told.
    public void removeLink(DesignComponentLink link){
        link.unLink();
        links.remove(link);
        if(listeners != null) {
            notifyChangeListeners(link, DesignChangeEvent.DELETED);
        }
    }
    
    // Removes only the first link that starts at this exact output port, compared by identity;
    // nothing happens when no link is found.
    public void removeLink(TriggerOutput outPort){
        DesignComponentLink foundLink = null;
        for(DesignComponentLink link: links){
            if(link.outPort == outPort){
                foundLink = link;
                break;
            }
        }
        if(foundLink != null){
            removeLink(foundLink);
        }
    }
    
    // Links that have comp at either end, compared by identity, in list order.
    public DesignComponentLink[] getConnectedLinks(DesignComponent comp){
        ArrayList<DesignComponentLink> returnList = new ArrayList<>();
        links.stream().filter((link) -> (link.fromComponent == comp || link.toComponent == comp)).forEachOrdered((link) -> {
            returnList.add(link);
        });
        return returnList.toArray(new DesignComponentLink[]{});
    }
    
    public int getCommentCount(){
        return comments.size();
    }
    
    public DesignComment getCommentAt(int index){
        return comments.get(index);
    }
    
    public int getIndexOfComment(DesignComment comment){
        return comments.indexOf(comment);
    }
    
    public DesignComment[] getComments(){
        return comments.toArray(new DesignComment[]{});
    }
    
    public List<DesignComment> getCommentList(){
        return java.util.Collections.unmodifiableList(comments);
    }
    
    // Comments on the given sheet, matched by identity.
    public DesignComment[] getComments(DesignSheet sheet){
        ArrayList<DesignComment> list = new ArrayList<>();
        comments.stream().filter((comm) -> (comm.getSheet() == sheet)).forEachOrdered((comm) -> {
            list.add(comm);
        });
        return list.toArray(new DesignComment[]{});
    }
    
    // As with addLink, only listeners are told.
    public void addComment(DesignComment comment){
        comments.add(comment);
        if(listeners != null) {
            notifyChangeListeners(comment, DesignChangeEvent.ADDED);
        }
    }
    
    public void removeCommentAt(int index){
        removeComment(comments.get(index));
    }
    
    public void removeComment(DesignComment comment){
        comments.remove(comment);
        if(listeners != null) {
            notifyChangeListeners(comment, DesignChangeEvent.DELETED);
        }
    }
    
    // Returns the live list, so changes made by callers alter the design directly. Sheet changes
    // raise no listener events.
    public ArrayList<DesignSheet> getSheets(){
        return sheets;
    }
    
    public void addSheet(DesignSheet sheet){
        sheets.add(sheet);
    }
    
    // newIdx counts positions after the sheet has been taken out; a sheet that is not in the list
    // is ignored.
    public void moveSheet(DesignSheet sheet, int newIdx){
        if(sheets.contains(sheet)){
            sheets.remove(sheet);
            sheets.add(newIdx, sheet);
        }
    }
    
    // Removes the sheet's components through removeComponent, so their links go too and listeners
    // hear each removal, then removes its comments, then the sheet itself. Matches are collected
    // first because removal changes the lists being filtered.
    public void removeSheet(DesignSheet sheet){
        ArrayList<DesignComponent> delComps = new ArrayList<>();
        components.stream().filter((comp) -> (comp.getSheet() == sheet)).forEachOrdered((comp) -> {
            delComps.add(comp);
        });
        delComps.forEach( (comp) -> {
            removeComponent(comp);
        });
        ArrayList<DesignComment> delComments = new ArrayList<>();
        comments.stream().filter((comment) -> (comment.getSheet() == sheet)).forEachOrdered((comment) -> {
            delComments.add(comment);
        });
        delComments.forEach( (comment) -> {
            removeComment(comment);
        });
        sheets.remove(sheet);
    }
 
    public int getSheetsCount(){
        return sheets.size();
    }

    // Writes the whole object graph with Java serialization. Transient fields such as the name
    // index are not written; readResolve rebuilds them. An autosave leaves designChanged alone so
    // unsaved edits stay marked. The stream is not closed here.
    public void saveDesign(OutputStream outStream, boolean autoSave) throws Exception {
        ObjectOutputStream objStream = new ObjectOutputStream(outStream);
        objStream.writeObject(this);
        if(!autoSave){
            this.designChanged = false;
        }
    }
    
    // JSON counterpart of saveDesign, with the same autosave rule.
    public void saveDesignJson(OutputStream outStream, boolean autoSave) throws Exception{
        DesignJson.save(this, outStream);
        if(!autoSave){
            this.designChanged = false;
        }
    }
    
    // Saves both formats for the given file. Each is first written in full to a "_tmp" file, and
    // only after both writes succeed are they moved over the real files, so a failure while
    // writing leaves the previous pair in place. The inner saves pass true, so only this method's
    // flag decides whether designChanged is cleared.
    public void saveDesignFiles(File gappFile, String suffix, boolean autoSave) throws Exception{
        File binaryFile = PlatformSettings.GetAppVariant(gappFile, false, suffix);
        File jsonFile = PlatformSettings.GetAppVariant(gappFile, true, suffix);
        
        String tmpName = binaryFile.getAbsolutePath() + "_tmp";
        File tmpBinary = new File(tmpName);
        try (FileOutputStream out = new FileOutputStream(tmpBinary)) {
            saveDesign(out, true);
        }
        
        tmpName = jsonFile.getAbsolutePath() + "_tmp";
        File tmpJson = new File(tmpName);
        try (FileOutputStream out = new FileOutputStream(tmpJson)) {
            saveDesignJson(out, true);
        }
        // Existing files are replaced; the binary file is moved before the JSON file.
        Files.move(tmpBinary.toPath(), binaryFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.move(tmpJson.toPath(), jsonFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        
        if(!autoSave){
            this.designChanged = false;
        }
    }
    
    public void setDesignChanged(boolean changed){
        designChanged = changed;
    }
    
    // Needs saveFile to be set. The folder is derived from the file's name alone and is created if
    // missing.
    public File getRuntimeFolder(){
        File appRuntimeFolder = new File(PlatformSettings.GetApplicationRuntimeDataDirectory(getSaveFile().getName()));
        appRuntimeFolder.mkdirs();
        return appRuntimeFolder;
    }

    // Cache of loaded designs keyed by cacheKey. Weak references let unused designs be
    // garbage-collected, and readers drop entries that have been cleared. All access synchronizes
    // on this map.
    private static final HashMap<File, WeakReference<Design>> loadedDesigns = new HashMap<>();

    // Only version 2 can be read; loadDesign(InputStream, int) rejects the others.
    private static final int DESIGN_VERSION_0 = 0;
    private static final int DESIGN_VERSION_1 = 1;
    private static final int DESIGN_VERSION_2 = 2;
    public static final int CURRENT_DESIGN_VERSION = DESIGN_VERSION_2;

    public static Design loadDesign(File file) throws Exception {
        return loadDesign(file,true);
    }

    // Returns the cached design for the file if it is still alive, without checking whether the
    // file has changed since; a cleared entry is removed and null is returned.
    public static Design cachedDesign(File file) {
        File key = cacheKey(file);
        synchronized(loadedDesigns){
            if(loadedDesigns.containsKey(key)){
                WeakReference<Design> ref = loadedDesigns.get(key);
                Design retval = ref.get();
                if(retval != null){
                    return retval;
                }else{
                    loadedDesigns.remove(key);
                }
            }
            return null;
        }
    }

    // Application files map to their canonical file, so different names for the same application
    // share one cache entry; other files are their own key.
    private static File cacheKey(File file){
        return PlatformSettings.IsApplicationFileName(file.getName())
                ? PlatformSettings.GetCanonicalAppFile(file) : file;
    }

    // Reuses a cached design only when it was saved to the same canonical file and its recorded
    // time equals the last-modified time of the file to be read; any other cached entry is dropped
    // and the file is read again. The new design's save file is the canonical file, not
    // necessarily the file that was read, and it replaces any cache entry.
    public static Design loadDesign(File file, boolean useCache) throws Exception{
        Design design = null;
        boolean isAppFile = PlatformSettings.IsApplicationFileName(file.getName());
        File canonicalFile = cacheKey(file);
        File readFile = isAppFile ? PlatformSettings.ResolveAppFileToLoad(file) : file;
        if(useCache){
            synchronized(loadedDesigns){
                if(loadedDesigns.containsKey(canonicalFile)){
                    WeakReference<Design> ref = loadedDesigns.get(canonicalFile);
                    if(ref.get() != null){
                        Design cachedDesign = ref.get();
                        if(canonicalFile.equals(cachedDesign.saveFile)){
                            try{
                                if(cachedDesign.fileTime == readFile.lastModified()){
                                    return cachedDesign;
                                }
                            }catch(Exception eex){
                            }
                        }
                    }
                    loadedDesigns.remove(canonicalFile);
                }
            }
        }
        design = loadDesignFromFile(readFile);
        // A null result becomes an exception, so callers never get null.
        if(design == null) {
            throw new Exception("Error opening design file " + readFile.getAbsolutePath());
        }
        design.setSaveFile(canonicalFile);
        design.fileTime = readFile.lastModified();
        synchronized(loadedDesigns){
            if(loadedDesigns.containsKey(canonicalFile)){
                loadedDesigns.remove(canonicalFile);
            }
            loadedDesigns.put(canonicalFile, new WeakReference<Design>(design));
        }
        return design;
    }

    // Chooses the reader from the name. A name containing ".gappj" in any letter case is read as
    // JSON, with the binary file as fallback; anything else is read as binary, with the JSON file
    // as fallback. A fallback is tried only when its file exists, and then the first failure is
    // logged; otherwise the first failure is thrown.
    private static Design loadDesignFromFile(File readFile) throws Exception {
        String lower = readFile.getName().toLowerCase();
        if (lower.contains(".gappj")) {
            try (FileInputStream inStream = new FileInputStream(readFile)) {
                Design design = loadDesignJson(inStream);
                if(design == null) {
                    throw new IOException("No design found in " + readFile.getAbsolutePath());
                }
                return design;
            } catch (Exception jsonEx) {
                File binary = GetBinaryCounterpart(readFile);
                if (binary != null && binary.exists()){
                    GriffinLogger.error("Could not load " + readFile.getAbsolutePath() + "; falling back to " + binary.getAbsolutePath(), jsonEx);
                    return loadDesignBinaryFromFile(binary);
                }
                throw jsonEx;
            }
        }

        try {
            Design design = loadDesignBinaryFromFile(readFile);
            if(design == null) {
                throw new IOException("No design found in " + readFile.getAbsolutePath());
            }
            return design;
        } catch (Exception binaryEx) {
            File json = GetJsonCounterpart(readFile);
            if (json != null && json.exists()) {
                GriffinLogger.error("Could not load " + readFile.getAbsolutePath() + "; falling back to " + json.getAbsolutePath(), binaryEx);
                try (FileInputStream inStream = new FileInputStream(json)) {
                    Design design = loadDesignJson(inStream);
                    // A null JSON result in the fallback rethrows the binary failure, so the error
                    // reported is the first one.
                    if(design == null) {
                        throw binaryEx;
                    }
                    return design;
                }
            }
            throw binaryEx;
        }
    }

    // Replaces the last ".gappj", in any letter case, with ".gapp": "plant.gappj" gives
    // "plant.gapp" and "plant.GAPPJ.bak" gives "plant.gapp.bak". Returns null when the marker is
    // absent.
    private static File GetBinaryCounterpart(File jsonFile) {
        String name = jsonFile.getName();
        String marker = ".gappj";
        int at = name.toLowerCase().lastIndexOf(marker);
        if (at < 0) {
            return null;
        }
        String swapped = name.substring(0, at) + ".gapp" + name.substring(at + marker.length());
        return new File(jsonFile.getParentFile(), swapped);
    }

    // Replaces the last ".gapp" with ".gappj", so "plant.gapp" gives "plant.gappj". It is only
    // reached for names not recognized as JSON, since a JSON name would gain a second "j".
    private static File GetJsonCounterpart(File binaryFile) {
        String name = binaryFile.getName();
        String marker = ".gapp";
        int at = name.toLowerCase().lastIndexOf(marker);
        if (at < 0) {
            return null;
        }
        String swapped = name.substring(0, at) + ".gappj" + name.substring(at + marker.length());
        return new File(binaryFile.getParentFile(), swapped);
    }

    // Tries each format version from the current one down to 0, reopening the file every time
    // because a failed read has consumed the stream. Only the exception from the current version
    // is kept for the final error, and every failure is printed to standard error. Since only
    // version 2 is readable, the lower versions always fail; a version-2 read that returns null
    // without throwing makes this method return null.
    private static Design loadDesignBinaryFromFile(File readFile) throws Exception {
        Design design = null;
        Exception firstException = null;
        for(int i = CURRENT_DESIGN_VERSION; i >= DESIGN_VERSION_0; i--){
            try (FileInputStream inStream = new FileInputStream(readFile)) {
                design = loadDesign(inStream, i);
                if (design != null) {
                    break;
                }
            } catch (Exception ex) {
                if (i == CURRENT_DESIGN_VERSION) {
                    firstException = new Exception("Error opening design file " + readFile.getAbsolutePath(), ex);
                }
                ex.printStackTrace(System.err);
            }
        }
        if(design == null && firstException != null){
            throw firstException;
        }
        return design;
    }

    public static Design loadDesignJson(InputStream instream) throws IOException {
        return DesignJson.load(instream);
    }

    // Drops the cache entry for the file. It touches only the shared static cache, not this
    // design.
    public void removeLoadedDesign(File file) {
        File key = cacheKey(file);
        synchronized(loadedDesigns){
            if(loadedDesigns.containsKey(key)){
                loadedDesigns.remove(key);
            }
        }
    }

    // Reads one serialized object, and deserializing a Design runs readResolve on it. Any version
    // other than 2 throws at once.
    public static Design loadDesign(InputStream instream, int version) throws IOException, ClassNotFoundException {
        if (version == DESIGN_VERSION_2) {
            GriffinObjectInputStream objStream = new GriffinObjectInputStream(instream);
            return (Design) objStream.readObject();
        } else {
            throw new IOException("Design saved in outdated version.");
        }
    }

    public ArrayList<GAppThread> getGAppThreads(){
        return threads;
    }

    // Replaces the thread list itself, marks the design changed, rebuilds the global variables and
    // starts a background revalidation.
    public void setGAppThreads(ArrayList<GAppThread> threads){
        this.threads = threads;
        this.designChanged = true;
        refreshGlobalVariables();
        revalidate();
    }

    public GAppThread getGAppThread(String threadName) {
        for (GAppThread thread : threads) {
            if (thread.getName().equals(threadName)) {
                return thread;
            }
        }
        return null;
    }
    
    // Appends a thread and rebuilds global variables without marking the design changed.
    public void addGAppThread(GAppThread thread){
        threads.add(thread);
        refreshGlobalVariables();
    }
    
    // Marks the design changed, unlike most setters here.
    public void setDescription(String desc){
        this.description = desc;
        this.designChanged = true;
    }
    
    public String getDescription(){
        return this.description;
    }

    // Never returns null.
    public GAppStartupInfo getStartupInfo(){
        if(this.startupInfo == null){
            this.startupInfo = new GAppStartupInfo();
        }
        return this.startupInfo;
    }

    public void setStartupInfo(GAppStartupInfo startupInfo){
        this.startupInfo = startupInfo;
    }

    // The first thread is the default. The no-argument constructor puts "Main" there, while the
    // copying constructor leaves the list empty.
    public String getDefaultThreadName(){
        return threads.get(0).getName();
    }

    // Starters whose thread name equals threadName exactly, sorted by ascending start sequence
    // number: numbers 300 and 100 come back as 100, then 300.
    public TriggerStarter[] getTriggerStarters(String threadName) {
        noteComponentLookup();
        ArrayList<TriggerStarter> starters = new ArrayList<>();
        for (DesignComponent comp : components) {
            if (comp.getGAppBean() instanceof TriggerStarter) {
                TriggerStarter starter = (TriggerStarter) comp.getGAppBean();
                if (starter.getThreadName().equals(threadName)) {
                    starters.add((TriggerStarter) comp.getGAppBean());
                }
            }
        }
        TriggerStarter[] retval = new TriggerStarter[starters.size()];
        starters.toArray(retval);
        Arrays.sort(retval, (TriggerStarter o1, TriggerStarter o2) -> o1.getStartSequenceNumber() - o2.getStartSequenceNumber());
        return retval;
    }
    
    // Returns its argument unchanged.
    public <T> T getInt(T value){
        return value;
    }

    // Beans of beanType that pass filter, in component order, collected into a new list.
    public <T extends GAppBean> List<T> getBeanList(Class<T> beanType, Predicate<T> filter) {
        noteComponentLookup();
        return components.stream()
                .filter((n) -> beanType.isInstance(n.getGAppBean()))
                .map((t) -> beanType.cast(t.getGAppBean()))
                .filter(filter)
                .collect(Collectors.toList());
    }

    public <T extends GAppBean> List<T> getBeanList(Class<T> beanType) {
        noteComponentLookup();
        return components.stream()
                .filter((n) -> beanType.isInstance(n.getGAppBean()))
                .map((t) -> beanType.cast(t.getGAppBean()))
                .collect(Collectors.toList());
    }
    
    // The stream is lazy over the live component list, so it must be consumed before components
    // are added or removed; an ArrayList stream throws ConcurrentModificationException if the list
    // changed first.
    public <T extends GAppBean> Stream<T> getBeanStream(Class<T> beanType, Predicate<T> filter){
        noteComponentLookup();
        return components.stream()
                .filter((n) -> beanType.isInstance(n.getGAppBean()))
                .map((t) -> beanType.cast(t.getGAppBean()))
                .filter(filter);
    }
    
    public <T extends GAppBean> Stream<T> getBeanStream(Class<T> beanType){
        noteComponentLookup();
        return components.stream()
                .filter((n) -> beanType.isInstance(n.getGAppBean()))
                .map((t) -> beanType.cast(t.getGAppBean()));
    }
    
    // Beans in component order; a component without a bean gives a null entry.
    public GAppBean[] getBeans(){
        noteComponentLookup();
        GAppBean[] retval = new GAppBean[getComponentCount()];
        int idx = 0;
        for(DesignComponent comp: components){
            retval[idx++] = comp.getGAppBean();
        }
        return retval;
    }
    
    // Components whose beans report number variables, followed by the global variables bean when
    // it is the one registered in the name index and has number variables.
    public GAppBean[] getBeansWithNumberVariable(){
        noteComponentLookup();
        ArrayList<GAppBean> beanList = new ArrayList<>();
        for(DesignComponent comp: components){
            if(comp.getGAppBean().hasNumberDesignVariables()){
                beanList.add(comp.getGAppBean());
            }
        }
        try{
            if(isGlobalVariablesComponentActive()){
                GlobalVariablesBean globalBean = getGlobalVariablesBean();
                if(globalBean.hasNumberDesignVariables()){
                    beanList.add(globalBean);
                }
            }
        }catch(Exception ex){
            GriffinLogger.error("Error listing Application number variables.", ex);
        }
        return beanList.toArray(new GAppBean[0]);
    }
    
    // Beans feeding bean's inputs, one entry per connected input, so a bean feeding two inputs
    // appears twice. Outputs not owned by any component are skipped.
    public GAppBean[] getPreviousBeans(GAppBean bean){
        if(bean == null){
            return new GAppBean[0];
        }
        TriggerInput[] inputs = bean.getTriggerInputs();
        if(inputs == null || inputs.length <= 0){
            return new GAppBean[0];
        }else{
            ArrayList<GAppBean> retList = new ArrayList<>();
            for(TriggerInput input: inputs){
                if(input.getConnectedTo() != null){
                    GAppBean from = getOwnerBean(input.getConnectedTo());
                    if(from != null){
                        retList.add(from);
                    }
                }
            }
            return retList.toArray(new GAppBean[0]);
        }
    }
    
    // Identity search through the outputs of all components.
    public GAppBean getOwnerBean(TriggerOutput outPort){
        noteComponentLookup();
        for(DesignComponent comp: components){
            TriggerOutput[] compOuts = comp.getGAppBean().getTriggerOutputs();
            for(int i = 0; i < compOuts.length; i++){
                if(compOuts[i] == outPort){
                    return comp.getGAppBean();
                }
            }
        }
        return null;
    }
    
    public GAppBean[] getBeansWithStringVariable(){
        noteComponentLookup();
        ArrayList<GAppBean> beanList = new ArrayList<>();
        components.stream().filter((comp) -> (comp.getGAppBean().hasStringDesignVariables())).forEachOrdered((comp) -> {
            beanList.add(comp.getGAppBean());
        });
        try{
            if(isGlobalVariablesComponentActive()){
                GlobalVariablesBean globalBean = getGlobalVariablesBean();
                if(globalBean.hasStringDesignVariables()){
                    beanList.add(globalBean);
                }
            }
        }catch(Exception ex){
            GriffinLogger.error("Error listing Application string variables.", ex);
        }
        return beanList.toArray(new GAppBean[0]);
    }
    
    // Unlike the number and string lists, this one never includes the global variables bean.
    public GAppBean[] getBeansWithMultidimensionalVariable(){
        noteComponentLookup();
        ArrayList<GAppBean> beanList = new ArrayList<>();
        components.stream().filter((comp) -> (comp.getGAppBean().hasMultidimensionalDataVariables())).forEachOrdered((comp) -> {
            beanList.add(comp.getGAppBean());
        });
        return beanList.toArray(new GAppBean[0]);
    }

    // Case-insensitive, because the index lowercases names; the global variables name always
    // counts as taken.
    public boolean isBeanNameUnique(String name){
        return !componentNameMapContains(name);
    }
    
    public String generateUniqueBeanName(String beanClassName){
        return generateUniqueBeanName(beanClassName, null);
    }
    
    // Drops any package prefix and appends the smallest number from 1 that is not used in the
    // design, in any letter case, and not in excludeList. For example, "com.x.PumpBean" gives
    // "PumpBean1", or "PumpBean2" if PumpBean1 already exists. A name that begins with a dot keeps
    // its prefix, since only a dot after position 0 counts.
    public String generateUniqueBeanName(String beanClassName, HashSet<String> excludeList){
        if(excludeList == null){
            excludeList = new HashSet<>();
        }
        String simpleName = beanClassName;
        if(simpleName.indexOf('.') > 0){
            simpleName = beanClassName.substring(simpleName.lastIndexOf(".")+1);
        }
        int suffixInt = 1;
        while(!isBeanNameUnique(simpleName+suffixInt) || excludeList.contains(simpleName+suffixInt)){
            suffixInt++;
        }
        return simpleName + suffixInt;
    }

    // A numeric literal becomes a Data stamped with the current time, holding the literal as value
    // and status 0. Other text is split at its first dot: "Tank1.level" asks Tank1 for "level",
    // and "Tank1.a.b" asks it for "a.b". A dot first or last, or an unknown component, throws.
    public Data getNumberVariableValue(String variableName) throws Exception {        
        if(isANumber(variableName)){
            return new Data((new Date()).getTime(),Double.parseDouble(variableName),0);
        }
        int dotIndex = variableName.indexOf('.');
        if((dotIndex < 1) || (dotIndex == (variableName.length()-1))){
            throw new Exception("Invalid number variable " + variableName);
        }
        String compName = variableName.substring(0,dotIndex);
        String varName = variableName.substring(dotIndex+1);
        if(!componentNameMapContains(compName)){
            throw new Exception("Invalid number variable "+ variableName);
        }
        return getFromComponentNameMap(compName).getGAppBean().getNumberVariableValue(varName);
    }
    
    // Parsed expressions keyed by trimmed, lowercased text. It is set to null whenever variables
    // or global variables are rebuilt, so entries never outlive the variables they were parsed
    // against, and initExpressionMap creates it again.
    transient ConcurrentHashMap<String, ResolvedNumericExpression> expressionResolvedVariables;
    
    // Synchronized so that concurrent first uses create only one map.
    private synchronized void initExpressionMap(){
        if(expressionResolvedVariables == null){
            expressionResolvedVariables = new ConcurrentHashMap<>();
        }
    }
    
    // Tries a numeric literal first, then the named component's own variable, then a numeric
    // expression over the whole text. Errors from the component are ignored so the expression path
    // still gets a chance. Text without a dot, or with its first dot at either end, is rejected
    // before either lookup.
    public IResolvedNumberVariable resolveNumberVariable(String variableName) throws Exception {
        if(isANumber(variableName)){
            return new ResolvedConstant(Double.parseDouble(variableName));
        }
        int dotIndex = variableName.indexOf('.');
        if((dotIndex < 1) || (dotIndex == (variableName.length()-1))){
            throw new Exception("Invalid number variable " + variableName);
        }
        String compName = variableName.substring(0,dotIndex);
        String varName = variableName.substring(dotIndex+1);
        
        if(componentNameMapContains(compName)){
            try{
                IResolvedNumberVariable res = getFromComponentNameMap(compName).getGAppBean().resolveNumberVariable(varName);
                if(res != null){
                    return res;
                }
            }catch(Exception ex){
            }
        }

        try{
            ResolvedNumericExpression resExpr = resolveNumericExpression(variableName);
            if(resExpr != null){
                return resExpr;
            }
        }catch(Exception ex){
        }
        throw new Exception("Invalid number variable "+ variableName);
    }

    // Returns the cached expression for the text, or parses and caches a new one. Text that fails
    // to parse returns null and is not cached, so it is parsed again on every call.
    private ResolvedNumericExpression resolveNumericExpression(String expression){
        if(expressionResolvedVariables == null){
            initExpressionMap();
        }
        ResolvedNumericExpression res = expressionResolvedVariables.get(expression.trim().toLowerCase());
        if(res != null){
            return res;
        }
        try{
            res = new ResolvedNumericExpression(this, expression);
            expressionResolvedVariables.put(expression.trim().toLowerCase(), res);
            return res;
        }catch(Exception ex){
        }
        return null;
    }
    
    // Never throws for lookup problems. Text with no usable dot, with an unknown component or
    // whose lookup fails comes back as a constant of the whole text: "Hello" gives the constant
    // "Hello", and "Unknown.x" gives the constant "Unknown.x".
    public IResolvedStringVariable resolveStringVariable(String variableName){
        int dotIndex = variableName.indexOf('.');
        if((dotIndex < 1) || (dotIndex == (variableName.length()-1))){            
            return new ResolvedStringConstant(variableName);
        }
        String compName = variableName.substring(0,dotIndex);
        String varName = variableName.substring(dotIndex+1);
        if(!componentNameMapContains(compName)){
            return new ResolvedStringConstant(variableName);
        }
        try{
            return getFromComponentNameMap(compName).getGAppBean().resolveStringVariable(varName);
        }catch(Exception ex){
            return new ResolvedStringConstant(variableName);
        }
    }

    // The first token names the component and the second is passed to its bean; fewer than two
    // tokens, or an unknown component, throws. The other resolvers, getters and setters below
    // follow this same pattern.
    public IResolvedNumberArrayVariable resolveNumberArrayVariable(String variableName) throws Exception {
        String[] tokens = TextUtils.tokenize(variableName, '.', 2);
        if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
            throw new Exception("Invalid number array variable " + variableName);
        }
        return getFromComponentNameMap(tokens[0]).getGAppBean().resolveNumberArrayVariable(tokens[1]);
    }

    public IResolvedStringArrayVariable resolveStringArrayVariable(String variableName) throws Exception {
        String[] tokens = TextUtils.tokenize(variableName, '.', 2);
        if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
            throw new Exception("Invalid string array variable " + variableName);
        }
        return getFromComponentNameMap(tokens[0]).getGAppBean().resolveStringArrayVariable(tokens[1]);
    }

    public IResolvedNumberMatrixVariable resolveNumberMatrixVariable(String variableName) throws Exception {
        String[] tokens = TextUtils.tokenize(variableName, '.', 2);
        if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
            throw new Exception("Invalid number matrix variable " + variableName);
        }
        return getFromComponentNameMap(tokens[0]).getGAppBean().resolveNumberMatrixVariable(tokens[1]);
    }

    public IResolvedStringMatrixVariable resolveStringMatrixVariable(String variableName) throws Exception {
        String[] tokens = TextUtils.tokenize(variableName, '.', 2);
        if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
            throw new Exception("Invalid string array variable " + variableName);
        }
        return getFromComponentNameMap(tokens[0]).getGAppBean().resolveStringMatrixVariable(tokens[1]);
    }

    public IResolvedMultidimensionalDataVariable resolveMultidimensionalDataVariable(String variableName) throws Exception {
        String[] tokens = TextUtils.tokenize(variableName, '.', 2);
        if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
            throw new Exception("Invalid multidimensional data variable " + variableName);
        }
        return getFromComponentNameMap(tokens[0]).getGAppBean().resolveMultidimensionalDataVariable(tokens[1]);
    }

    // Splits at the first dot with the same checks as getNumberVariableValue.
    public String[] getNumberArrayElementNames(String variableName) throws Exception {
        int dotIndex = variableName.indexOf('.');
        if((dotIndex < 1) || (dotIndex == (variableName.length()-1))){
            throw new Exception("Invalid number variable " + variableName);
        }
        String compName = variableName.substring(0,dotIndex);
        String varName = variableName.substring(dotIndex+1);
        if(!componentNameMapContains(compName)){
            throw new Exception("Invalid number variable "+ variableName);
        }
        return getFromComponentNameMap(compName).getGAppBean().getNumberArrayElementNames(varName);
    }

    public int getNumberArrayVariableSize(String variableName) throws Exception {
        String[] tokens = TextUtils.tokenize(variableName, '.', 2);
        if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
            throw new Exception("Invalid number variable " + variableName);
        }
        return getFromComponentNameMap(tokens[0]).getGAppBean().getNumberArrayVariableSize(tokens[1]);
    }

    public Data[] getNumberArrayVariableValue(String variableName) throws Exception {
        String[] tokens = TextUtils.tokenize(variableName, '.', 2);
        if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
            throw new Exception("Invalid number array variable " + variableName);
        }
        return getFromComponentNameMap(tokens[0]).getGAppBean().getNumberArrayVariableValue(tokens[1]);
    }

    public void setNumberArrayVariableValue(String variableName,Data[] variableValue) throws Exception {
        String[] tokens = TextUtils.tokenize(variableName, '.', 2);
        if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
            throw new Exception("Invalid number variable " + variableName);
        }
        getFromComponentNameMap(tokens[0]).getGAppBean().setNumberArrayVariableValue(tokens[1], variableValue);
    }
    
    // Stamps the value with the current time before storing it.
    public void setNumberVariableValue(String variableName,double result,int status) throws Exception {
        setNumberVariableValue(variableName,new Data((new java.util.Date()).getTime(),result,status));
    }
    
    public void setNumberVariableValue(String variableName,Data value) throws Exception {
        String[] tokens = TextUtils.tokenize(variableName, '.', 2);
        if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
            throw new Exception("Invalid number variable " + variableName);
        }
        getFromComponentNameMap(tokens[0]).getGAppBean().setNumberVariableValue(tokens[1], value);
    }
    
    public int getNumberVariableStatus(String variableName) throws Exception {
        String[] tokens = TextUtils.tokenize(variableName, '.', 2);
        if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
            throw new Exception("Invalid number variable " + variableName);
        }
        return getFromComponentNameMap(tokens[0]).getGAppBean().getNumberVariableStatus(tokens[1]);
    }
    
    public void setNumberVariableStatus(String variableName, int status) throws Exception {
        String[] tokens = TextUtils.tokenize(variableName, '.', 2);
        if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
            throw new Exception("Invalid number variable " + variableName);
        }
        getFromComponentNameMap(tokens[0]).getGAppBean().setNumberVariableStatus(tokens[1], status);
    }
    
    public void setVariableConfigurableValue(String variableName, double value) throws Exception {
        String[] tokens = TextUtils.tokenize(variableName, '.', 2);
        if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
            throw new Exception("Invalid variable " + variableName);
        }
        getFromComponentNameMap(tokens[0]).getGAppBean().setVariableConfigurableValue(tokens[1], value);
    }
    
    public void setStringVariableConfigurableValue(String variableName, String value) throws Exception{
        String[] tokens = TextUtils.tokenize(variableName, '.', 2);
        if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
            throw new Exception("Invalid variable " + variableName);
        }
        getFromComponentNameMap(tokens[0]).getGAppBean().setStringVariableConfigurableValue(tokens[1], value);
    }
    
    public String getStringVariableValue(String variableName) throws Exception {
        String[] tokens = TextUtils.tokenize(variableName, '.', 2);
        if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
            throw new Exception("Invalid string variable " + variableName);
        }
        return getFromComponentNameMap(tokens[0]).getGAppBean().getStringVariableValue(tokens[1]);
    }

    public String[] getStringArrayVariableValue(String variableName) throws Exception {
        String[] tokens = TextUtils.tokenize(variableName, '.', 2);
        if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
            throw new Exception("Invalid string array variable " + variableName);
        }
        return getFromComponentNameMap(tokens[0]).getGAppBean().getStringArrayVariableValue(tokens[1]);
    }

    public void setStringVariableValue(String variableName,String value) throws Exception {
        String[] tokens = TextUtils.tokenize(variableName, '.', 2);
        if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
            throw new Exception("Invalid variable " + variableName);
        }
        getFromComponentNameMap(tokens[0]).getGAppBean().setStringVariableValue(tokens[1], value);
    }
    
    // Delegates to TextUtils.isDouble.
    public static boolean isANumber(String numStr){
        return com.norsavia.utils.text.TextUtils.isDouble(numStr);
    }
    
    // The index lowercases names itself, so this check is case-insensitive like the others.
    public boolean isValidDesignComponentName(String componentName){
        return componentNameMapContains(componentName.toLowerCase());
    }
    
    // Returns false rather than throwing for a null, empty, malformed or unknown name, and for any
    // exception from the bean; the isValid checks below share this pattern.
    public boolean isValidNumberArrayVariable(String variableName){
        if((variableName == null) || variableName.isEmpty()){
            return false;
        }
        try{
            String[] tokens = TextUtils.tokenize(variableName, '.', 2);
            if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
                return false;
            }
            return getFromComponentNameMap(tokens[0]).getGAppBean().isValidNumberArrayVariable(tokens[1]);
        }catch(Exception ex){
            return false;
        }
    }

    public boolean isValidNumberMatrixVariable(String variableName){
        if((variableName == null) || variableName.isEmpty()){
            return false;
        }
        try{
            String[] tokens = TextUtils.tokenize(variableName, '.', 2);
            if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
                return false;
            }
            return getFromComponentNameMap(tokens[0]).getGAppBean().isValidNumberMatrixVariable(tokens[1]);
        }catch(Exception ex){
            return false;
        }
    }

    public boolean isValidStringArrayVariable(String variableName){
        if((variableName == null) || variableName.isEmpty()){
            return false;
        }
        try{
            String[] tokens = TextUtils.tokenize(variableName, '.', 2);
            if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
                return false;
            }
            return getFromComponentNameMap(tokens[0]).getGAppBean().isValidStringArrayVariable(tokens[1]);
        }catch(Exception ex){
            return false;
        }
    }

    public boolean isValidStringMatrixVariable(String variableName){
        if((variableName == null) || variableName.isEmpty()){
            return false;
        }
        try{
            String[] tokens = TextUtils.tokenize(variableName, '.', 2);
            if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
                return false;
            }
            return getFromComponentNameMap(tokens[0]).getGAppBean().isValidStringMatrixVariable(tokens[1]);
        }catch(Exception ex){
            return false;
        }
    }

    public boolean isValidNumberVariable(String variableName){
        return isValidNumberVariable(variableName, true);
    }

    // Accepts a numeric literal, then rejects Java keywords and math function names so they are
    // not taken as variables or expressions. It then accepts a component variable and, when
    // checkForExpression is set, any text that parses as a numeric expression. A successful
    // expression check also leaves the parsed expression in the cache.
    public boolean isValidNumberVariable(String variableName, boolean checkForExpression){
        if((variableName == null) || variableName.trim().isEmpty()){
            return false;
        }
        if(isANumber(variableName)){
            return true;
        }
        if(CompiledNumericCalculator.isJavaKeyword(variableName.trim())){
            return false;
        }
        if(CompiledNumericCalculator.isMathFunction(variableName.trim())){
            return false;
        }
        try{
            String[] tokens = TextUtils.tokenize(variableName, '.', 2);
            if((tokens.length > 1) && componentNameMapContains(tokens[0]) && getFromComponentNameMap(tokens[0]).getGAppBean().isValidNumberVariable(tokens[1])){
                return true;
            }
        }catch(Exception ex){
        }
        try{
            if(checkForExpression && resolveNumericExpression(variableName) != null){
                return true;
            }
        }catch(Exception ex){
        }
        return false;
    }
    
    public boolean isValidMultidimensionalDataVariable(String variableName){
        if((variableName == null) || variableName.isEmpty()){
            return false;
        }
        try{
            String[] tokens = TextUtils.tokenize(variableName, '.', 2);
            if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
                return false;
            }
            return getFromComponentNameMap(tokens[0]).getGAppBean().isValidMultidimensionalDataVariable(tokens[1]);
        }catch(Exception ex){
            return false;
        }
    }
    
    public boolean isVariableValueConfigurable(String variableName){
        if((variableName == null) || variableName.isEmpty()){
            return false;
        }
        try{
            String[] tokens = TextUtils.tokenize(variableName, '.', 2);
            if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
                return false;
            }
            return getFromComponentNameMap(tokens[0]).getGAppBean().isVariableValueConfigurable(tokens[1]);
        }catch(Exception ex){
            return false;
        }
    }
    
    public boolean isValidStringVariable(String variableName){
        if((variableName == null) || variableName.isEmpty()){
            return false;
        }
        try{
            String[] tokens = TextUtils.tokenize(variableName, '.', 2);
            if((tokens.length < 2) || !componentNameMapContains(tokens[0])){
                return false;
            }
            return getFromComponentNameMap(tokens[0]).getGAppBean().isValidStringVariable(tokens[1]);
        }catch(Exception ex){
            return false;
        }
    }
    
    // Skips the reference rewrite for the next name change only; propertyChange clears it after
    // every name event.
    private transient boolean disableComponentReferenceUpdate = false;
    // Lowercase component name to component, including the global variables component. It is
    // transient, so readResolve rebuilds it, and all access goes through the read/write lock
    // below.
    private transient HashMap<String, DesignComponent> componentNameMap;
    private transient ReentrantReadWriteLock componentNameMapLock;
    // Created lazily by getGlobalVariablesBean and never serialized, so each loaded design makes
    // its own.
    private transient GlobalVariablesBean globalVariablesBean;
    private transient DesignComponent globalVariablesComponent;

    public void setDisableComponentReferenceUpdate(boolean val){
        this.disableComponentReferenceUpdate = val;
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The index is updated first, so lookups by the new name work while other components
        // rewrite their references. With an empty old name the handling stops after the index
        // update. Otherwise every other bean is told about the rename, unless
        // disableComponentReferenceUpdate was set for this change.
        if(evt.getPropertyName().equals("name") && evt.getSource() instanceof GAppBean){
            String oldName = evt.getOldValue().toString();
            String newName = evt.getNewValue().toString();
            updateComponentNameMap(oldName, newName);
            if(oldName == null || oldName.equals("")){
                return;
            }
            if(disableComponentReferenceUpdate == false){
                GAppBean srcBean = (GAppBean) evt.getSource();
                components.stream().filter( (cmp) -> (cmp.getGAppBean() != srcBean)).forEachOrdered( (cmp) -> {
                    try{
                        cmp.getGAppBean().designComponentNameChanged(oldName, newName);
                    }catch(Exception ex){
                        ex.printStackTrace(System.err);
                    }
                });
            }
            // The suppression flag applies to one name event only.
            disableComponentReferenceUpdate = false;
        }
    }
    
    // Tells every bean, with no exception for any, to apply the oldVal to newVal change through
    // designComponentNameChanged, then passes a default DesignChangeEvent to designChanged, which
    // marks the design changed.
    public void replaceInDesign(String oldVal, String newVal){
        components.forEach( (cmp) -> {
            try{
                cmp.getGAppBean().designComponentNameChanged(oldVal, newVal);
            }catch(Exception ex){
                ex.printStackTrace(System.err);
            }
        });
        designChanged(new DesignChangeEvent());
    }
    
    // Synchronized lazy creation of the global variables bean and the component that wraps it;
    // kept out of JSON.
    @JsonIgnore
    public synchronized GlobalVariablesBean getGlobalVariablesBean(){
        if(globalVariablesBean == null){
            globalVariablesBean = new GlobalVariablesBean(this);
            globalVariablesComponent = new DesignComponent(globalVariablesBean);
        }
        return globalVariablesBean;
    }
    
    private DesignComponent getGlobalVariablesComponent(){
        getGlobalVariablesBean();
        return globalVariablesComponent;
    }
    
    // True only while the index entry under the global variables name is this exact component, so
    // it turns false if another component has replaced that entry.
    private boolean isGlobalVariablesComponentActive(){
        try{
            return (getFromComponentNameMap(GlobalVariablesBean.COMPONENT_NAME) == getGlobalVariablesComponent());
        }catch(Exception ex){
            return false;
        }
    }
    
    // Logs a failure instead of throwing, so constructors and index rebuilds carry on.
    private void registerGlobalVariablesInNameMap(){
        try{
            addToComponentNameMap(getGlobalVariablesComponent());
        }catch(Exception ex){
            GriffinLogger.error("Error registering the Application global variables.", ex);
        }
    }
    
    // Rebuilds the global variables and drops the expression cache.
    private void refreshGlobalVariables(){
        try{
            getGlobalVariablesBean().updateDesignVariables();
            expressionResolvedVariables = null;
        }catch(Exception ex){
            GriffinLogger.error("Error refreshing Application global variables.", ex);
        }
    }
    
    // Adds the global bean's variables, prefixed with its name, when the global component is
    // active. The number and string name lists call this; the array lists do not.
    private void appendGlobalVariableNames(ArrayList<String> varNames, int variableType){
        try{
            if(!isGlobalVariablesComponentActive()){
                return;
            }
            GlobalVariablesBean globalBean = getGlobalVariablesBean();
            ArrayList<String> vars = getVariableNames(globalBean, "", variableType);
            varNames.addAll(vars.stream().map((v) -> globalBean.getName() + "." + v).collect(Collectors.toList()));
        }catch(Exception ex){
            GriffinLogger.error("Error listing Application variable names.", ex);
        }
    }

    // Rebuilds the index under the write lock. The global variables are registered first, so a
    // component with the same name replaces that entry. addToComponentNameMap takes the write lock
    // again, which ReentrantReadWriteLock allows for the thread already holding it. Components
    // without a bean are skipped.
    private void generateComponentNameMap(){
        Lock writeLock = componentNameMapLock.writeLock();
        writeLock.lock();
        try{
            componentNameMap.clear();
            registerGlobalVariablesInNameMap();
            components.forEach((comp) -> {
                if(comp.getGAppBean() != null){
                    componentNameMap.put(comp.getName().toLowerCase(), comp);
                    comp.getGAppBean().addPropertyChangeListener("name", this);
                }
            });
        }finally{
            writeLock.unlock();
        }
    }
    
    private void addToComponentNameMap(DesignComponent comp){
        Lock writeLock = componentNameMapLock.writeLock();
        writeLock.lock();
        try{
            componentNameMap.put(comp.getName().toLowerCase(), comp);
        }finally{
            writeLock.unlock();
        }
    }
    
    // Also counts as a component lookup for dependency tracking. Names are lowercased, so "TANK1"
    // and "tank1" match.
    boolean componentNameMapContains(String name){
        noteComponentLookup();
        Lock readLock = componentNameMapLock.readLock();
        readLock.lock();
        try{
            return componentNameMap.containsKey(name.toLowerCase());
        }finally{
            readLock.unlock();
        }
    }
    
    public boolean isAValidComponentName(String name){
        return componentNameMapContains(name);
    }
    
    // Returns null for an unknown name.
    final DesignComponent getFromComponentNameMap(String name){
        noteComponentLookup();
        Lock readLock = componentNameMapLock.readLock();
        readLock.lock();
        try{
            return componentNameMap.get(name.toLowerCase());
        }finally{
            readLock.unlock();
        }
    }
    
    public DesignComponent getComponentFromName(String name){
        return getFromComponentNameMap(name);
    }
    
    // Moves the entry to the new lowercase key; nothing happens when the old name is not indexed.
    private void updateComponentNameMap(String oldName, String newName){
        Lock writeLock = componentNameMapLock.writeLock();
        writeLock.lock();
        try{
            if (!componentNameMap.containsKey(oldName.toLowerCase())) {
                return;
            }
            DesignComponent comp = componentNameMap.remove(oldName.toLowerCase());
            componentNameMap.put(newName.toLowerCase(), comp);
        }finally{
            writeLock.unlock();
        }
    }
    
    private void removeFromComponentNameMap(String name){
        Lock writeLock = componentNameMapLock.writeLock();
        writeLock.lock();
        try{
            componentNameMap.remove(name.toLowerCase());
        }finally{
            writeLock.unlock();
        }
    }
    
    // Sets configurable number variables both in the cached in-memory design, when one is alive,
    // and in a fresh copy read from disk, which is then saved as both files without touching
    // designChanged. Names and values are paired by index, so values needs at least as many
    // entries as names. Names that are not configurable are skipped without notice.
    public static void UpdateAppConfigurableVariables(File appPath, String[] variableNames, double[] variableValues) throws Exception {
        Design cachedDesign = Design.cachedDesign(appPath);
        if(cachedDesign != null){
            for(int i = 0; i < variableNames.length; i++){
                if(cachedDesign.isVariableValueConfigurable(variableNames[i])){
                    cachedDesign.setVariableConfigurableValue(variableNames[i], variableValues[i]);
                }
            }
        }
        Design designUpdate = Design.loadDesignFromFile(PlatformSettings.ResolveAppFileToLoad(appPath));
        for(int i = 0; i < variableNames.length; i++){
            if(designUpdate.isVariableValueConfigurable(variableNames[i])){
                designUpdate.setVariableConfigurableValue(variableNames[i], variableValues[i]);
            }
        }
        designUpdate.saveDesignFiles(appPath, "", true);
    }
    
    // String form of the method above, with the same pairing and skipping.
    public static void UpdateAppConfigurableStringVariables(File appPath, String[] variableNames, String[] variableValues) throws Exception {
        Design cachedDesign = Design.cachedDesign(appPath);
        if(cachedDesign != null){
            for(int i = 0; i < variableNames.length; i++){
                if(cachedDesign.isVariableValueConfigurable(variableNames[i])){
                    cachedDesign.setStringVariableConfigurableValue(variableNames[i], variableValues[i]);
                }
            }
        }
        Design designUpdate = Design.loadDesignFromFile(PlatformSettings.ResolveAppFileToLoad(appPath));
        for(int i = 0; i < variableNames.length; i++){
            if(designUpdate.isVariableValueConfigurable(variableNames[i])){
                designUpdate.setStringVariableConfigurableValue(variableNames[i], variableValues[i]);
            }
        }
        designUpdate.saveDesignFiles(appPath, "", true);
    }

    // Omitted from JSON while false.
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private boolean enablePerformanceProfiling = false;
    
    // Created on the first add. A CopyOnWriteArraySet lets listeners be added or removed while an
    // event is being delivered.
    private transient Set<DesignChangeListener> listeners;
    
    public boolean isEnablePerformanceProfiling(){
        return enablePerformanceProfiling;
    }
    
    public void setEnablePerformanceProfiling(boolean val){
        this.enablePerformanceProfiling = val;
    }
    
    public Object getDesignProperty(String key){
        return designProperties.get(key);
    }
    
    public void setDesignProperty(String key, Object value){
        designProperties.put(key, value);
    }
    
    public void addDesignChangeListener(DesignChangeListener listener){
        if(this.listeners == null){
            this.listeners = new CopyOnWriteArraySet<>();
        }
        this.listeners.add(listener);
    }
    
    public void removeDesignChangeListener(DesignChangeListener listener){
        if(this.listeners != null){
            this.listeners.remove(listener);
        }
    }
    
    // Builds one event for a single element and sends it to every listener.
    private void notifyChangeListeners(DesignElement element, int changeType){
        if(listeners == null) 
            return;
        DesignChangeEvent evt = new DesignChangeEvent(element, changeType);
        listeners.forEach((listener) -> {
            listener.designChanged(evt);
        });
    }
    
    private void notifyChangeListeners(DesignChangeEvent evt){
        if(listeners == null) 
            return;
        listeners.forEach((listener) -> {
            listener.designChanged(evt);
        });
    }
    
    // variableType: 1 = number, 2 = string, 3 = number array, 4 = string array.
    private ArrayList<String> getVariableNames(GAppBean bean, String branch, int variableType){
        // Lists the variable names of one type under branch, recursing into child branches first,
        // so nested names come before names at this level. Array types walk the same branch tree
        // as their scalar type. With no branch, a top-level "speed" stays "speed" and "rpm" under
        // branch "motor" becomes "motor.rpm". An unknown type gives an empty list.
        ArrayList<String> retList = new ArrayList<>();
        String[] branches = new String[0];
        switch (variableType) {
            case DesignVariable.NUMBER_TYPE:
            case DesignVariable.NUMBER_ARRAY_TYPE:
                branches = bean.getNumberVariableBranchNames(branch);
                break;
            case DesignVariable.STRING_TYPE:
            case DesignVariable.STRING_ARRAY_TYPE:
                branches = bean.getStringVariableBranchNames(branch);
                break;
            default:
                break;
        }
        String pathPrefix = (branch != null && !branch.trim().isEmpty()) ? branch + "." : "";
        if(branches != null && branches.length > 0){
            for(String childBranch: branches){
                retList.addAll(getVariableNames(bean, pathPrefix+childBranch , variableType));
            }
        }
        switch (variableType) {
            case DesignVariable.NUMBER_TYPE:
                retList.addAll(Arrays.asList(bean.getNumberVariableNames(branch)).stream().map((v) -> pathPrefix + v).collect(Collectors.toList()));
                break;
            case DesignVariable.STRING_TYPE:
                retList.addAll(Arrays.asList(bean.getStringVariableNames(branch)).stream().map((v) -> pathPrefix + v).collect(Collectors.toList()));
                break;
            case DesignVariable.NUMBER_ARRAY_TYPE:
                retList.addAll(Arrays.asList(bean.getNumberArrayVariableNames(branch)).stream().map((v) -> pathPrefix + v).collect(Collectors.toList()));
                break;
            case DesignVariable.STRING_ARRAY_TYPE:
                retList.addAll(Arrays.asList(bean.getStringArrayVariableNames(branch)).stream().map((v) -> pathPrefix + v).collect(Collectors.toList()));
                break;
            default:
                break;
        }
        return retList;
    }
    
    // Every component's number variables as "Bean.path", for example "Pump1.motor.rpm", followed
    // by the active global variables.
    public String[] getNumberVariableNames(){
        noteComponentLookup();
        GAppBean[] beans = components.stream().map((c) -> c.getGAppBean()).toArray(GAppBean[]::new);
        ArrayList<String> varNames = new ArrayList<>();
        for(GAppBean bean: beans){
            ArrayList<String> vars = getVariableNames(bean, "", DesignVariable.NUMBER_TYPE);
            varNames.addAll(vars.stream().map((v) -> bean.getName() + "." + v).collect(Collectors.toList()));
        }
        appendGlobalVariableNames(varNames, DesignVariable.NUMBER_TYPE);
        return varNames.toArray(new String[0]);
    }
    
    // The array name lists leave out global variables.
    public String[] getNumberArrayVariableNames(){
        noteComponentLookup();
        GAppBean[] beans = components.stream().map((c) -> c.getGAppBean()).toArray(GAppBean[]::new);
        ArrayList<String> varNames = new ArrayList<>();
        for(GAppBean bean: beans){
            ArrayList<String> vars = getVariableNames(bean, "", DesignVariable.NUMBER_ARRAY_TYPE);
            varNames.addAll(vars.stream().map((v) -> bean.getName() + "." + v).collect(Collectors.toList()));
        }
        return varNames.toArray(new String[0]);
    }
    
    public String[] getStringVariableNames(){
        noteComponentLookup();
        GAppBean[] beans = components.stream().map((c) -> c.getGAppBean()).toArray(GAppBean[]::new);
        ArrayList<String> varNames = new ArrayList<>();
        for(GAppBean bean: beans){
            ArrayList<String> vars = getVariableNames(bean, "", DesignVariable.STRING_TYPE);
            varNames.addAll(vars.stream().map((v) -> bean.getName() + "." + v).collect(Collectors.toList()));
        }
        appendGlobalVariableNames(varNames, DesignVariable.STRING_TYPE);
        return varNames.toArray(new String[0]);
    }
    
    public String[] getStringArrayVariableNames(){
        noteComponentLookup();
        GAppBean[] beans = components.stream().map((c) -> c.getGAppBean()).toArray(GAppBean[]::new);
        ArrayList<String> varNames = new ArrayList<>();
        for(GAppBean bean: beans){
            ArrayList<String> vars = getVariableNames(bean, "", DesignVariable.STRING_ARRAY_TYPE);
            varNames.addAll(vars.stream().map((v) -> bean.getName() + "." + v).collect(Collectors.toList()));
        }
        return varNames.toArray(new String[0]);
    }
    
    // All four kinds in one array, sorted in natural String order, which is case-sensitive.
    public String[] getAllVariableNames(){
        ArrayList<String> list = new ArrayList<>();
        list.addAll(Arrays.asList(getNumberVariableNames()));
        list.addAll(Arrays.asList(getNumberArrayVariableNames()));
        list.addAll(Arrays.asList(getStringVariableNames()));
        list.addAll(Arrays.asList(getStringArrayVariableNames()));
        String[] retval = list.toArray(new String[0]);
        Arrays.sort(retval);
        return retval;
    }
    
    // Data type codes: 0 = number, 1 = number array, 2 = string, 3 = string array, -1 = unknown.
    public byte[] getVariableDataTypes(String[] variableNames){
        // Number validity is checked first, so a name valid as both number and string is reported
        // as a number, and numeric literals and parseable expressions also count as numbers.
        byte[] retval = new byte[variableNames.length];
        for(int i = 0; i < variableNames.length; i++){
            if(this.isValidNumberVariable(variableNames[i])){
                retval[i] = 0;
            }else if(this.isValidStringVariable(variableNames[i])){
                retval[i] = 2;
            }else if(this.isValidNumberArrayVariable(variableNames[i])){
                retval[i] = 1;
            }else if(this.isValidStringArrayVariable(variableNames[i])){
                retval[i] = 3;
            }else{
                retval[i] = -1;
            }
        }
        return retval;
    }
    
    public boolean isLogUIUpdates(){
        return logUIUpdates;
    }
    
    public void setLogUIUpdates(boolean logUIUpdates){
        this.logUIUpdates = logUIUpdates;
    }
}
