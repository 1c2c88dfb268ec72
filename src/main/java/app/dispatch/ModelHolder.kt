/*
 * Holds a kind code and three untyped slots whose meaning depends on the constructor that filled
 * them, and the methods read those slots back by casting. Each constructor sets one slot layout.
 * One stores a ViewModel store, factory and extras. One stores a lifecycle registry and a handler,
 * one a context and common-params providers, one a location manager, one a Room database with its
 * work-tag statements, one a word segmenter, and one a constraint-layout measure and container. A
 * method must only be called on a holder built by its matching constructor, because its casts
 * assume that layout. The companion adds static pinyin helpers that turn a word into tone digits
 * and test whether every digit is 3.
 */
package app.dispatch

import android.content.ClipDescription
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Handler
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.apm.lite.ICommonParams
import com.example.cppjieba.CppJiebaJNI
import com.github.houbb.pinyin.constant.enums.PinyinStyleEnum
import com.github.houbb.pinyin.util.PinyinHelper
import app.g2p.PhoneSets
import androidx.constraintlayout.core.PriorityGoalRow
import androidx.constraintlayout.core.widgets.ConstraintWidget
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.query as dbQuery
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.work.impl.model.WorkTag
import com.apm.lite.Utils
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.Collections
import java.util.HashMap

class ModelHolder {

    /**
     * Layout tag set by each constructor; the generic four-argument constructor takes any value,
     * and only toString reads it, for 13.
     */
    @JvmField
    var kind: Int = 0

    /**
     * First untyped slot; what it holds depends on kind, for example a ViewModelStore, Context,
     * LifecycleRegistry, RoomDatabase or segmenter.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second untyped slot, usually the collaborator that the methods call through, such as a
     * factory, Handler, LocationManager or insertion adapter.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Third untyped slot; it may stay null, as in the context and lifecycle layouts, and
     * scheduleUpdate reassigns it on every call.
     */
    @JvmField
    var tertiary: Any? = null

    companion object {
        /**
         * Static slot exposed to Java as a plain field; it starts null.
         */
        @JvmField
        var instance: ModelHolder? = null

        // True when every entry ends with the third tone digit.
        @JvmStatic
        fun allThirdTone(list: List<String>): Boolean {
            // An empty list counts as all third tone, so the result is true with nothing to check.
            if (list.isEmpty()) return true
            for (s in list) {
                // lastOrNull makes an empty string fail the test instead of throwing, so ["3", ""]
                // gives false.
                if (s.lastOrNull() != '3') return false
            }
            return true
        }

        /**
         * Meant to feed allThirdTone: it returns the last character of each space-separated
         * syllable of the pinyin, which is the tone digit in the number-last style. If the library
         * returns "ni3 hao3", the result is ["3", "3"].
         */
        @JvmStatic
        fun toPinyinParts(word: String): List<String> {
            // A single trimmed punctuation mark (PhoneSets.punctuation) is returned as is,
            // without conversion.
            if (word.trim().length == 1 && PhoneSets.punctuation.contains(word.trim().first().toString())) {
                // The trimmed mark is returned, so " , " comes back as [","], not the input with
                // its spaces.
                return listOf(word.trim())
            }
            // The u-umlaut is written as v, so syllables keep plain ASCII letters before the tone
            // digit.
            val pinyin = PinyinHelper.toPinyin(word, PinyinStyleEnum.NUM_LAST).replace('\u00fc', 'v')
            // Each space-separated piece keeps only its final character; a piece with no tone
            // digit therefore yields its last letter.
            return pinyin.split(" ").map { it.takeLast(1) }.toList()
        }
    }

    /**
     * Kind 7 with two immutable empty lists and tertiary left null; the int argument is not read.
     */
    constructor(ignored: Int) {
        kind = 7
        primary = Collections.emptyList<Any?>()
        secondary = Collections.emptyList<Any?>()
    }

    /**
     * Kind 1; the location manager in secondary is what getLastKnownLocation queries.
     */
    constructor(context: Context, locationManager: LocationManager) {
        kind = 1
        primary = context
        secondary = locationManager
    }

    constructor(context: Context, iCommonParams: ICommonParams?) {
        // Tertiary stays null, so getCommonParams2 starts from a fresh empty map and merges only
        // this provider. If the provider is null, the cast there throws, the error is swallowed
        // and the empty map goes to the version fallback.
        kind = 12
        primary = context
        secondary = iCommonParams
        tertiary = null
    }

    constructor(provider: LifecycleOwner) {
        // Kind 5 for scheduleUpdate. Handler() binds to the calling thread's looper, so this
        // constructor must run on a thread that has one. Tertiary starts null, so the first
        // scheduleUpdate has no pending runnable to flush.
        kind = 5
        primary = LifecycleRegistry(provider)
        secondary = Handler()
    }

    /**
     * A NewInstanceFactory is passed with empty extras, so its create receives no default creation
     * extras.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.NewInstanceFactory) : this(store, factory, CreationExtras.Empty)

    /**
     * Ignores the int and delegates, ending with kind 6 and empty extras.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.NewInstanceFactory, ignored: Int) : this(store, factory)

    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, defaultCreationExtras: CreationExtras) {
        // Kind 6 layout read by getViewModelByKey: store in primary, factory in secondary, default
        // extras in tertiary.
        kind = 6
        primary = store
        secondary = factory
        tertiary = defaultCreationExtras
    }

    /**
     * Uses the owner's default creation extras only when the owner supplies them; otherwise
     * creation starts from empty extras.
     */
    constructor(owner: ViewModelStoreOwner, factory: ViewModelProvider.Factory) : this(
        owner.viewModelStore,
        factory,
        if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
    )

    /**
     * Swaps the arguments and delegates, so both parameter orders build the same kind 12 holder.
     */
    constructor(params: ICommonParams, context: Context) : this(context, params)

    constructor(jieba: CppJiebaJNI) {
        // Kind 14; primary is the segmenter that splitWords calls. Secondary and tertiary are
        // fixed sets of two-character strings, and tertiary has 11 entries.
        kind = 14
        primary = jieba
        secondary = setOf(
            "\u9ebb\u70e6", "\u9ebb\u5229", "\u9e33\u9e2f", "\u9ad8\u7cb1", "\u9aa8\u5934",
            "\u9a86\u9a7c", "\u9a6c\u864e", "\u9996\u9970", "\u9992\u5934", "\u9984\u9968", "\u98ce\u7b5d",
            "\u96be\u4e3a", "\u961f\u4f0d", "\u9614\u6c14", "\u95fa\u5973", "\u95e8\u9053", "\u9504\u5934",
            "\u94fa\u76d6", "\u94c3\u94db", "\u94c1\u5320", "\u94a5\u5319", "\u91cc\u810a", "\u91cc\u5934",
            "\u90e8\u5206", "\u90a3\u4e48", "\u9053\u58eb", "\u9020\u5316", "\u8ff7\u7cca", "\u8fde\u7d2f",
            "\u8fd9\u4e48", "\u8fd9\u4e2a", "\u8fd0\u6c14", "\u8fc7\u53bb", "\u8f6f\u548c", "\u8f6c\u60a0",
            "\u8e0f\u5b9e", "\u8df3\u86a4", "\u8ddf\u5934", "\u8d94\u8d84", "\u8d22\u4e3b", "\u8c46\u8150",
            "\u8bb2\u7a76", "\u8bb0\u6027", "\u8bb0\u53f7", "\u8ba4\u8bc6", "\u89c4\u77e9", "\u89c1\u8bc6",
            "\u88c1\u7f1d", "\u8865\u4e01", "\u8863\u88f3", "\u8863\u670d", "\u8859\u95e8", "\u8857\u574a",
            "\u884c\u674e", "\u884c\u5f53", "\u86e4\u87c6", "\u8611\u83c7", "\u8584\u8377", "\u846b\u82a6",
            "\u8461\u8404", "\u841d\u535c", "\u8378\u8360", "\u82d7\u6761", "\u82d7\u5934", "\u82cd\u8747",
            "\u829d\u9ebb", "\u8212\u670d", "\u8212\u5766", "\u820c\u5934", "\u81ea\u5728", "\u818f\u836f",
            "\u813e\u6c14", "\u8111\u888b", "\u810a\u6881", "\u80fd\u8010", "\u80f3\u818a", "\u80ed\u8102",
            "\u80e1\u841d", "\u80e1\u7434", "\u80e1\u540c", "\u806a\u660e", "\u803d\u8bef", "\u803d\u6401",
            "\u8037\u62c9", "\u8033\u6735", "\u8001\u7237", "\u8001\u5b9e", "\u8001\u5a46", "\u8001\u5934",
            "\u8001\u592a", "\u7ffb\u817e", "\u7f57\u55e6", "\u7f50\u5934", "\u7f16\u8f91", "\u7ed3\u5b9e",
            "\u7ea2\u706b", "\u7d2f\u8d58", "\u7ce8\u7cca", "\u7cca\u6d82", "\u7cbe\u795e", "\u7cae\u98df",
            "\u7c38\u7b95", "\u7bf1\u7b06", "\u7b97\u8ba1", "\u7b97\u76d8", "\u7b54\u5e94", "\u7b24\u5e1a",
            "\u7b11\u8bed", "\u7b11\u8bdd", "\u7a9f\u7abf", "\u7a9d\u56ca", "\u7a97\u6237", "\u7a33\u5f53",
            "\u7a00\u7f55", "\u79f0\u547c", "\u79e7\u6b4c", "\u79c0\u6c14", "\u79c0\u624d", "\u798f\u6c14",
            "\u7956\u5b97", "\u781a\u53f0", "\u7801\u5934", "\u77f3\u69b4", "\u77f3\u5934", "\u77f3\u5320",
            "\u77e5\u8bc6", "\u773c\u775b", "\u772f\u7f1d", "\u7728\u5df4", "\u7709\u6bdb", "\u76f8\u58f0",
            "\u76d8\u7b97", "\u767d\u51c0", "\u75e2\u75be", "\u75db\u5feb", "\u759f\u75be", "\u7599\u7629",
            "\u758f\u5ffd", "\u755c\u751f", "\u751f\u610f", "\u7518\u8517", "\u7435\u7436", "\u7422\u78e8",
            "\u7409\u7483", "\u73bb\u7483", "\u73ab\u7470", "\u7384\u4e4e", "\u72d0\u72f8", "\u72b6\u5143",
            "\u7279\u52a1", "\u7272\u53e3", "\u7259\u789c", "\u724c\u697c", "\u723d\u5feb", "\u7231\u4eba",
            "\u70ed\u95f9", "\u70e7\u997c", "\u70df\u7b52", "\u70c2\u7cca", "\u70b9\u5fc3", "\u708a\u5e1a",
            "\u706f\u7b3c", "\u706b\u5019", "\u6f02\u4eae", "\u6ed1\u6e9c", "\u6e9c\u8fbe", "\u6e29\u548c",
            "\u6e05\u695a", "\u6d88\u606f", "\u6d6a\u5934", "\u6d3b\u6cfc", "\u6bd4\u65b9", "\u6b63\u7ecf",
            "\u6b3a\u8d1f", "\u6a21\u7cca", "\u69df\u6994", "\u68fa\u6750", "\u68d2\u69cc", "\u68c9\u82b1",
            "\u6838\u6843", "\u6805\u680f", "\u67f4\u706b", "\u67b6\u52bf", "\u6795\u5934", "\u6787\u6777",
            "\u673a\u7075", "\u672c\u4e8b", "\u6728\u5934", "\u6728\u5320", "\u670b\u53cb", "\u6708\u997c",
            "\u6708\u4eae", "\u6696\u548c", "\u660e\u767d", "\u65f6\u5019", "\u65b0\u9c9c", "\u6545\u4e8b",
            "\u6536\u62fe", "\u6536\u6210", "\u63d0\u9632", "\u6316\u82e6", "\u6311\u5254", "\u6307\u7532",
            "\u6307\u5934", "\u62fe\u6387", "\u62f3\u5934", "\u62e8\u5f04", "\u62db\u724c", "\u62db\u547c",
            "\u62ac\u4e3e", "\u62a4\u58eb", "\u6298\u817e", "\u626b\u5e1a", "\u6253\u91cf", "\u6253\u7b97",
            "\u6253\u70b9", "\u6253\u626e", "\u6253\u542c", "\u6253\u53d1", "\u624e\u5b9e", "\u6241\u62c5",
            "\u6212\u6307", "\u61d2\u5f97", "\u610f\u8bc6", "\u610f\u601d", "\u60c5\u5f62", "\u609f\u6027",
            "\u602a\u7269", "\u601d\u91cf", "\u600e\u4e48", "\u5ff5\u5934", "\u5ff5\u53e8", "\u5feb\u6d3b",
            "\u5fd9\u6d3b", "\u5fd7\u6c14", "\u5fc3\u601d", "\u5f97\u7f6a", "\u5f20\u7f57", "\u5f1f\u5144",
            "\u5f00\u901a", "\u5e94\u916c", "\u5e84\u7a3c", "\u5e72\u4e8b", "\u5e2e\u624b", "\u5e10\u7bf7",
            "\u5e0c\u7f55", "\u5e08\u7236", "\u5e08\u5085", "\u5df4\u7ed3", "\u5df4\u638c", "\u5dee\u4e8b",
            "\u5de5\u592b", "\u5c81\u6570", "\u5c41\u80a1", "\u5c3e\u5df4", "\u5c11\u7237", "\u5c0f\u6c14",
            "\u5c0f\u4f19", "\u5c06\u5c31", "\u5bf9\u5934", "\u5bf9\u4ed8", "\u5be1\u5987", "\u5bb6\u4f19",
            "\u5ba2\u6c14", "\u5b9e\u5728", "\u5b98\u53f8", "\u5b66\u95ee", "\u5b66\u751f", "\u5b57\u53f7",
            "\u5ac1\u5986", "\u5ab3\u5987", "\u5a92\u4eba", "\u5a46\u5bb6", "\u5a18\u5bb6", "\u59d4\u5c48",
            "\u59d1\u5a18", "\u59d0\u592b", "\u59af\u5a0c", "\u59a5\u5f53", "\u5996\u7cbe", "\u5974\u624d",
            "\u5973\u5a7f", "\u5934\u53d1", "\u592a\u9633", "\u5927\u7237", "\u5927\u65b9", "\u5927\u610f",
            "\u5927\u592b", "\u591a\u5c11", "\u591a\u4e48", "\u5916\u7525", "\u58ee\u5b9e", "\u5730\u9053",
            "\u5730\u65b9", "\u5728\u4e4e", "\u56f0\u96be", "\u5634\u5df4", "\u5631\u5490", "\u561f\u56d4",
            "\u5600\u5495", "\u559c\u6b22", "\u5587\u561b", "\u5587\u53ed", "\u5546\u91cf", "\u553e\u6cab",
            "\u54d1\u5df4", "\u54c8\u6b20", "\u54c6\u55e6", "\u54b3\u55fd", "\u548c\u5c1a", "\u544a\u8bc9",
            "\u544a\u793a", "\u542b\u7cca", "\u5413\u552c", "\u540e\u5934", "\u540d\u5b57", "\u540d\u5802",
            "\u5408\u540c", "\u5406\u559d", "\u53eb\u5524", "\u53e3\u888b", "\u539a\u9053", "\u5389\u5bb3",
            "\u5343\u65a4", "\u5305\u88b1", "\u5305\u6db5", "\u5300\u79f0", "\u52e4\u5feb", "\u52a8\u9759",
            "\u52a8\u5f39", "\u529f\u592b", "\u529b\u6c14", "\u524d\u5934", "\u523a\u732c", "\u523a\u6fc0",
            "\u522b\u626d", "\u5229\u843d", "\u5229\u7d22", "\u5229\u5bb3", "\u5206\u6790", "\u51fa\u606f",
            "\u51d1\u5408", "\u51c9\u5feb", "\u51b7\u6218", "\u51a4\u6789", "\u5192\u5931", "\u517b\u6d3b",
            "\u5173\u7cfb", "\u5148\u751f", "\u5144\u5f1f", "\u4fbf\u5b9c", "\u4f7f\u5524", "\u4f69\u670d",
            "\u4f5c\u574a", "\u4f53\u9762", "\u4f4d\u7f6e", "\u4f3c\u7684", "\u4f19\u8ba1", "\u4f11\u606f",
            "\u4ec0\u4e48", "\u4eba\u5bb6", "\u4eb2\u621a", "\u4eb2\u5bb6", "\u4ea4\u60c5", "\u4e91\u5f69",
            "\u4e8b\u60c5", "\u4e70\u5356", "\u4e3b\u610f", "\u4e2b\u5934", "\u4e27\u6c14", "\u4e24\u53e3",
            "\u4e1c\u897f", "\u4e1c\u5bb6", "\u4e16\u6545", "\u4e0d\u7531", "\u4e0d\u5728", "\u4e0b\u6c34",
            "\u4e0b\u5df4", "\u4e0a\u5934", "\u4e0a\u53f8", "\u4e08\u592b", "\u4e08\u4eba", "\u4e00\u8f88",
            "\u90a3\u4e2a", "\u83e9\u8428", "\u7236\u4eb2", "\u6bcd\u4eb2", "\u5495\u565c", "\u908b\u9062",
            "\u8d39\u7528", "\u51a4\u5bb6", "\u751c\u5934", "\u4ecb\u7ecd", "\u8352\u5510", "\u5927\u4eba",
            "\u6ce5\u9cc5", "\u5e78\u798f", "\u719f\u6089", "\u8ba1\u5212", "\u6251\u817e", "\u8721\u70db",
            "\u59e5\u7237", "\u7167\u987e", "\u5589\u5499", "\u5409\u4ed6", "\u5f04\u5802", "\u8682\u86b1",
            "\u51e4\u51f0", "\u62d6\u6c93", "\u5bd2\u789c", "\u7cdf\u8e4b", "\u5012\u817e", "\u62a5\u590d",
            "\u903b\u8f91", "\u76d8\u7f20", "\u55bd\u5570", "\u7262\u9a9a", "\u5496\u55b1", "\u626b\u628a",
            "\u60e6\u8bb0"
        )
        tertiary = setOf(
            "\u7537\u5b50", "\u5973\u5b50", "\u5206\u5b50", "\u539f\u5b50", "\u91cf\u5b50",
            "\u83b2\u5b50", "\u77f3\u5b50", "\u74dc\u5b50", "\u7535\u5b50", "\u4eba\u4eba", "\u864e\u864e"
        )
    }

    /**
     * The arguments are not stored in order: the first goes to tertiary, the second to primary and
     * the third to secondary.
     */
    constructor(third: Any?, first: Any?, second: Any?, kind: Int) {
        // With kind 13, toString prints these slots as a time anchor. first becomes the absolute
        // time, third the thread time and second the nano time.
        this.kind = kind
        this.tertiary = third
        this.primary = first
        this.secondary = second
    }

    constructor(method: Method, method2: Method, method3: Method) {
        // Kind 15 keeps the three reflected methods in argument order in primary, secondary and
        // tertiary.
        this.kind = 15
        this.primary = method
        this.secondary = method2
        this.tertiary = method3
    }

    constructor(row: PriorityGoalRow, analytics: PriorityGoalRow) {
        // Kind 2 leaves primary null. The first row goes to tertiary and the second to secondary.
        kind = 2
        tertiary = row
        secondary = analytics
    }

    constructor(container: ConstraintWidgetContainer) {
        // Kind 3 layout. filterReferenced refills the list in primary, measureChild reuses the
        // single Measure in secondary for every child, and layoutChild lays out the container in
        // tertiary.
        kind = 3
        primary = ArrayList<Any?>()
        secondary = BasicMeasure.Measure()
        tertiary = container
    }

    constructor(database: RoomDatabase) {
        // Kind 8 layout. The database in primary is used by getTagsForWorkSpecId and insertTags,
        // and the adapter in secondary writes one WorkTag per insert.
        kind = 8
        primary = database
        secondary = object : EntityInsertionAdapter<WorkTag>(database) {
            // INSERT OR IGNORE makes SQLite skip a row that would break a uniqueness constraint
            // instead of failing the insert.
            override fun createQuery() = "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)"
            override fun bind(statement: SupportSQLiteStatement?, entity: WorkTag) {
                // Bind indexes 1 and 2 follow the placeholder order in the query: tag first, then
                // work_spec_id.
                statement!!.bindString(1, entity.tag)
                statement.bindString(2, entity.workSpecId)
            }
        }
        // Shared statement that removes every tag row of one work spec id; SharedSQLiteStatement
        // reuses a single compiled statement between uses.
        tertiary = object : SharedSQLiteStatement(database) {
            override fun createQuery() = "DELETE FROM worktag WHERE work_spec_id=?"
        }
    }

    fun getViewModel(modelClass: Class<out ViewModel>): ViewModel {
        // Local and anonymous classes have no canonical name, so they are rejected before any
        // store lookup.
        val canonicalName = modelClass.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        // The key is built from the class alone, so repeated calls for one class share one stored
        // instance.
        return getViewModelByKey(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName")
    }

    fun getViewModelByKey(modelClass: Class<out ViewModel>, key: String): ViewModel {
        // Kind 6 precondition: the store lookup returns null when the key is absent.
        val viewModel = (primary as ViewModelStore)[key]
        // isInstance is false for null and for a model of another class, so both cases fall
        // through to creation, and the new model then replaces any mismatched entry.
        if (modelClass.isInstance(viewModel)) {
            // A cached instance is handed back to a requery factory, which reattaches it to the
            // saved-state lifecycle when that lifecycle is set.
            val requeryFactory = secondary as? ViewModelProvider.OnRequeryFactory
            if (requeryFactory != null) {
                requeryFactory.onRequery(viewModel!!)
            }
            return viewModel as ViewModel
        }
        // The defaults are copied before the key is added, so the default extras object in
        // tertiary is never changed.
        val extras = MutableCreationExtras(tertiary as CreationExtras)
        extras[ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY] = key
        // A factory class compiled without the extras overload raises AbstractMethodError when
        // that overload is called, so the single-argument create is used instead.
        val created: ViewModel = try {
            (secondary as ViewModelProvider.Factory).create(modelClass, extras)
        } catch (e: AbstractMethodError) {
            (secondary as ViewModelProvider.Factory).create(modelClass)
        }
        // The new model replaces any entry under the same key, and the store clears the replaced
        // model, if any.
        (primary as ViewModelStore).put(key, created)
        return created
    }

    fun scheduleUpdate(event: Lifecycle.Event) {
        (tertiary as Runnable?)?.run()
        val runnable = Runnable { (primary as LifecycleRegistry).handleLifecycleEvent(event) }
        tertiary = runnable
        (secondary as Handler).postAtFrontOfQueue(runnable)
    }

    /**
     * Casts tertiary, so this is null on any layout that leaves tertiary empty.
     */
    fun getPayloadUri(): Uri? = tertiary as Uri?

    fun getExtra(): Any? = null

    /**
     * Returns primary as a Uri, which only works on a holder built through the generic constructor
     * with a Uri first argument.
     */
    fun getUri(): Uri? = primary as Uri?

    fun getDescription(): ClipDescription? = secondary as ClipDescription?

    fun getCommonParamsWithAid(): MutableMap<String, Any?> {
        // Returns the same map that getCommonParams2 built, with at most one entry added.
        val commonParams = this.getCommonParams2()
        // Only a missing key or a null value counts as absent, since toString of any non-null
        // value is non-null.
        if (commonParams["aid"]?.toString() == null) {
            commonParams.put("aid", 4444)
        }
        return commonParams
    }

    fun getCommonParams2(): MutableMap<String, Any?> {
        // Merges the tertiary provider's parameters with the secondary provider's. Secondary
        // entries win on duplicate keys because putAll runs second, and they are written into the
        // map the tertiary provider returned.
        var map: MutableMap<String, Any?>? = null
        var error: Throwable? = null
        try {
            map = if (tertiary != null) {
                (this.tertiary as ICommonParams).getCommonParams()
            } else {
                HashMap()
            }
            map!!.putAll((this.secondary as ICommonParams).getCommonParams())
        } catch (e: Throwable) {
            error = e
        }

        // The map is still null only when the tertiary provider threw or returned null. In that
        // case a small new map is made and carries the caught stack trace as err_info.
        if (map == null) {
            map = HashMap<String, Any?>(4)
            if (error != null) {
                try {
                    map.put("err_info", Log.getStackTraceString(error))
                } catch (ex: Throwable) {
                }
            }
        }

        // Version data is filled in when the map is empty or lacks any required key. A map with
        // app_version, version_code and update_version_code skips the fallback; one with
        // version_name and version_code but no update_version_code takes it.
        val needFallback = map.isEmpty() || (
                (!map.containsKey("app_version") && !map.containsKey("version_name")) ||
                        !map.containsKey("version_code") ||
                        !map.containsKey("update_version_code"))

        if (needFallback) {
            try {
                // GET_META_DATA asks the package manager for metadata, so applicationInfo.metaData
                // can be read below.
                val pinfo: PackageInfo = (this.primary as Context)
                    .packageManager
                    .getPackageInfo((this.primary as Context).packageName, PackageManager.GET_META_DATA)
                // Package manager values overwrite any version_name and version_code the providers
                // gave.
                map.put("version_name", pinfo.versionName)
                map.put("version_code", pinfo.versionCode)

                if (map.get("update_version_code") == null) {
                    val bundle = pinfo.applicationInfo?.metaData
                    val updCode = bundle?.get("UPDATE_VERSION_CODE")
                    // If the manifest metadata has no UPDATE_VERSION_CODE, the version code just
                    // stored is reused, so for versionCode 42 the result is 42.
                    map.put("update_version_code", updCode ?: map.get("version_code"))
                }
            } catch (eIgnored: Throwable) {
                // Fall back to the constants of the app's BuildConfig class
                val buildConfigClass = Utils.buildConfigClass(this.primary as Context)
                // The looked-up field is kept in a static on Utils, so the reflective lookup is
                // only repeated while it is still null.
                if (Utils.versionNameField == null && buildConfigClass != null) {
                    try {
                        Utils.versionNameField = buildConfigClass.getDeclaredField("VERSION_NAME")
                    } catch (e: NoSuchFieldException) {
                    }
                }
                val nameField: Field? = Utils.versionNameField
                var versionName = ""
                if (nameField != null) {
                    try {
                        // The template turns a null field value into the text "null". A failed
                        // read keeps the empty string.
                        versionName = "${nameField.get(null)}"
                    } catch (e: Throwable) {
                    }
                }
                map.put("version_name", versionName)

                val codeConfigClass = Utils.buildConfigClass(this.primary as Context)
                if (Utils.versionCodeField == null && codeConfigClass != null) {
                    try {
                        Utils.versionCodeField = codeConfigClass.getDeclaredField("VERSION_CODE")
                    } catch (e: NoSuchFieldException) {
                    }
                }
                val codeField: Field? = Utils.versionCodeField
                // -1 remains when the field is missing, unreadable or not an Int, because the
                // failed cast is caught.
                var versionCode = -1
                if (codeField != null) {
                    try {
                        versionCode = codeField.get(null) as Int
                    } catch (e: Throwable) {
                    }
                }
                map.put("version_code", versionCode)

                // Without an update code from the providers, it copies version_code, which may be
                // the -1 default.
                if (map.get("update_version_code") == null) {
                    map.put("update_version_code", map.get("version_code"))
                }
            }
        } else {
            // Record the manifest version when it differs from BuildConfig.VERSION_NAME
            try {
                // The manifest version name is compared with the app's generated BuildConfig,
                // found as the package name plus ".BuildConfig". Any failure, such as no class
                // under that name, skips the comparison silently.
                val realVersionName = (this.primary as Context)
                    .packageManager
                    .getPackageInfo((this.primary as Context).packageName, PackageManager.GET_META_DATA)
                    .versionName

                val clazz = Class.forName("${(this.primary as Context).packageName}.BuildConfig")
                val fieldVersion = clazz.getDeclaredField("VERSION_NAME").get(null) as String?

                if (realVersionName != null && !realVersionName.equals(fieldVersion)) {
                    // manifest_version is added only when the two names differ and the manifest
                    // name is non-null.
                    map.put("manifest_version", realVersionName)
                }
            } catch (ignore: Throwable) {
            }
        }

        return map
    }

    fun getLastKnownLocation(provider: String): Location? {
        // Returns null when the provider is disabled. Exceptions, such as a missing location
        // permission, are logged at debug level and also give null.
        try {
            if ((secondary as LocationManager).isProviderEnabled(provider)) {
                return (secondary as LocationManager).getLastKnownLocation(provider)
            }
        } catch (e: Exception) {
            Log.d("TwilightManager", "Failed to get last known location", e)
        }
        return null
    }

    fun getTagsForWorkSpecId(workSpecId: String?): ArrayList<String?> {
        val query = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1)
        // A null id binds SQL NULL. Since work_spec_id=NULL is never true in SQL, that call
        // returns an empty list.
        if (workSpecId == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, workSpecId)
        }
        (primary as RoomDatabase).assertNotMainThread()
        val cursor: Cursor = dbQuery(primary as RoomDatabase, query, false)
        try {
            val list = ArrayList<String?>(cursor.count)
            while (cursor.moveToNext()) {
                // Column 0 is the tag, and a NULL tag is kept as a null entry rather than skipped.
                list.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
            return list
        } finally {
            // The cursor is closed and the pooled query is released back to Room's shared pool on
            // every path, including exceptions.
            cursor.close()
            query.release()
        }
    }

    fun insertTags(workSpecId: String?, tags: Set<String>) {
        // Each tag gets its own transaction, so a failure commits the earlier tags and rolls back
        // only the current one. An empty set writes nothing and never checks workSpecId.
        for (tag in tags) {
            // A null workSpecId throws here on the first tag, before any transaction begins.
            val record = WorkTag(tag, workSpecId!!)
            (primary as RoomDatabase).assertNotMainThread()
            (primary as RoomDatabase).beginTransaction()
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise Room
            // rolls the insert back.
            try {
                (secondary as EntityInsertionAdapter<WorkTag>).insert(record)
                (primary as RoomDatabase).setTransactionSuccessful()
            } finally {
                (primary as RoomDatabase).endTransaction()
            }
        }
    }

    fun onDestroy() {
        // no-op
    }

    override fun toString(): String {
        if (this.kind == 13) {
            // A kind 13 holder prints its three times in this order; every other kind uses the
            // default toString.
            return "TimeAnchor(absoluteTime=$primary, threadTime=$tertiary, nanoTime=$secondary)"
        }
        return super.toString()
    }

    // Splits a word into its shortest segment and the remainder
    fun splitWords(word: String): List<String> {
        // Kind 14 precondition. The segmenter's tokens are sorted by length, and sortedBy is
        // stable, so among equal lengths the earliest token wins.
        val tokens = (primary as CppJiebaJNI).cut(word).toList().sortedBy { it.length }
        // first() throws if the segmenter returns no tokens.
        val shortest = tokens.first()
        // Only the first occurrence is checked. If the shortest token is not at the start, it is
        // assumed to end the word.
        val left = word.indexOf(shortest) == 0
        return if (left) {
            // Example: for word "ABC" with tokens ["A", "BC"], the shortest token "A" is at index
            // 0, giving ["A", "BC"].
            listOf(shortest, word.substring(shortest.length))
        } else {
            // Example: with tokens ["AB", "C"], the shortest token "C" is at index 2, giving
            // ["AB", "C"]; only its length is used to cut the remainder.
            listOf(word.substring(0, word.length - shortest.length), shortest)
        }
    }

    // Collects the children with a match-constraint dimension
    fun filterReferenced(container: ConstraintWidgetContainer) {
        (primary as ArrayList<Any?>).clear()
        // The shared list is cleared first, so it holds only the widgets of the last container
        // passed in.
        val count = container.children.size
        for (index in 0 until count) {
            val widget = container.children[index] as ConstraintWidget
            val behaviors = widget.mListDimensionBehaviors
            // Index 0 is the horizontal behaviour and index 1 the vertical one; a match constraint
            // on either axis selects the widget.
            if (behaviors[0] == DimensionBehaviour.MATCH_CONSTRAINT || behaviors[1] == DimensionBehaviour.MATCH_CONSTRAINT) {
                (primary as ArrayList<Any?>).add(widget)
            }
        }
        // Marks the container's dependency graph to be rebuilt after this scan.
        container.invalidateGraph()
    }

    fun measureChild(strategy: Int, child: ConstraintWidget, measurer: BasicMeasure.Measurer): Boolean {
        // The one Measure from the constructor is overwritten for each child, so results must be
        // read before the next call.
        val measure = secondary as BasicMeasure.Measure
        measure.horizontalBehavior = child.mListDimensionBehaviors[0]
        measure.verticalBehavior = child.mListDimensionBehaviors[1]
        measure.horizontalDimension = child.width
        measure.verticalDimension = child.height
        // Cleared so the flag returned below reflects only what this measurer call sets.
        measure.measuredNeedsSolverPass = false

        measure.measureStrategy = strategy
        val horizontalMatch = measure.horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
        val verticalMatch = measure.verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
        // Only a positive dimension ratio counts; 0 means no ratio is set.
        val hasRatio = child.mDimensionRatio > 0.0f
        val horizontalDefault = child.mResolvedMatchConstraintDefault[0]
        val verticalDefault = child.mResolvedMatchConstraintDefault[1]
        // Ratio-driven match constraints are measured as fixed dimensions
        if (horizontalMatch && hasRatio && horizontalDefault == ConstraintWidget.MATCH_CONSTRAINT_RATIO_RESOLVED) {
            measure.horizontalBehavior = DimensionBehaviour.FIXED
        }
        if (verticalMatch && hasRatio && verticalDefault == ConstraintWidget.MATCH_CONSTRAINT_RATIO_RESOLVED) {
            measure.verticalBehavior = DimensionBehaviour.FIXED
        }

        // The measurer fills the measured fields, which are then copied back onto the child.
        measurer.measure(child, measure)
        child.width = measure.measuredWidth
        child.height = measure.measuredHeight
        child.hasBaseline = measure.measuredHasBaseline
        child.baselineDistance = measure.measuredBaseline
        child.hasBaseline = measure.measuredBaseline > 0
        // The strategy is reset to 0 so a later call does not inherit this one.
        measure.measureStrategy = 0
        return measure.measuredNeedsSolverPass
    }

    fun layoutChild(container: ConstraintWidgetContainer, pass: Int, width: Int, height: Int) {
        val minWidth = container.minWidth
        val minHeight = container.minHeight
        // Minimums are zeroed first because setWidth and setHeight raise a value below the current
        // minimum. For example, with minWidth 100, a width of 50 stays 50 and minWidth 100 is
        // restored afterwards.
        container.minWidth = 0
        container.minHeight = 0
        container.setWidth(width)
        container.setHeight(height)
        // Negative saved minimums are restored as 0.
        container.minWidth = if (minWidth < 0) 0 else minWidth
        container.minHeight = if (minHeight < 0) 0 else minHeight
        // The container laid out is the one stored by the constructor, not necessarily the
        // argument whose size was just set.
        val target = tertiary as ConstraintWidgetContainer
        target.setPass(pass)
        target.layout()
    }
}
