/*
 * Lists question categories, each row showing an icon, its title and its question names joined
 * together. A long press opens a context menu of that category's questions. Picking one stores the
 * category, the question and a flag from parallel tables, then reports an encoded slot value to
 * MainActivity and refreshes the result text. Views are bound in onCreateView before
 * onActivityCreated wires the adapter and computes the menu id offsets that onContextItemSelected
 * reverses.
 */
package shawn.applab.wordfortune

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment

class QuestionFragment : Fragment() {
    /**
     * Copied from QUES_FLAGS for the picked question and stays 0 until the first pick.
     */
    private var selectedFlag = 0

    private var resultText = ""
    private var category = ""
    private var question = ""

    private lateinit var mainActivity: MainActivity
    private lateinit var questionList: ListView
    private lateinit var questionText: TextView
    private lateinit var adapter: QuestionAdapter

    /**
     * Holds one entry per category, filled by computeStartIndices, and gives the first menu item
     * id of each category.
     */
    private val startIndices = IntArray(QUES_TYPES.size)

    // Context menu item ids run consecutively across all categories, starting at 1
    private fun computeStartIndices() {
        // With row sizes 8 and 9, startIndices becomes 1 for the first category, 9 for the second
        // and 18 for the third.
        var offset = 0
        for (i in QUES_TYPES.indices) {
            startIndices[i] = offset + 1
            offset += QUES_NAMES[i].size
        }
    }

    /**
     * Supplies one row per category, and the row position is the index into every companion table.
     */
    private inner class QuestionAdapter(activity: Activity) : BaseAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(activity)

        override fun getCount(): Int {
            return QUES_TYPES.size
        }

        override fun getItem(position: Int): Any {
            return QUES_TYPES[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("InflateParams", "ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Inflates a new row on every call and ignores convertView, so rows are not recycled.
            val view = inflater.inflate(R.layout.queslayout, null)
            val icon = view.findViewById<ImageView>(R.id.ivQues)
            val summary = view.findViewById<TextView>(R.id.txtQuesH)
            val detail = view.findViewById<TextView>(R.id.txtQuesT)

            icon.setImageResource(QUES_ICONS[position])
            summary.text = QUES_TYPES[position]

            // Puts "、" between names and appends the last name without one, which needs every
            // QUES_NAMES row to have at least one entry.
            var text = ""
            for (i in 0 until QUES_NAMES[position].size - 1) {
                text += QUES_NAMES[position][i] + "、"
            }
            text += QUES_NAMES[position][QUES_NAMES[position].size - 1]
            detail.text = text

            return view
        }

    }

    private fun bindViews(view: View) {
        questionList = view.findViewById<ListView>(R.id.questionList)
        questionText = view.findViewById<TextView>(R.id.txtQues)
    }

    /**
     * When tab 0 is done, builds "category：question", dropping whichever side is "其他". For
     * example, 學業 with 其他 becomes 您碰到的難題是《學業》, and "各式難題" replaces the whole text. Otherwise it
     * shows the long-press prompt in dark gold.
     */
    private fun updateResultView() {
        val textColor: Int
        if (mainActivity.isTabDone(0)) {
            resultText = "${category}：${question}"
            if (question == "其他") {
                resultText = category
            }
            if (category == "其他") {
                resultText = question
            }
            resultText = "您碰到的難題是《$resultText》"
            if (question == "各式難題") {
                resultText = "您碰到了《棘手難題》"
            }
            questionText.text = resultText
            textColor = Color.BLUE
        } else {
            questionText.text = "請長按問題類型2秒後從選單點選問題："
            textColor = resources.getColor(R.color.darkDarkGold)
        }
        questionText.setTextColor(textColor)
    }

    /**
     * Only stores the value, and the text changes at the next onResume or pick.
     */
    fun setQuestion(question: String) {
        this.question = question
    }

    fun setCategory(category: String) {
        this.category = category
    }

    /**
     * Rebuilds the text on each resume so values stored through the setters while paused are
     * shown.
     */
    override fun onResume() {
        updateResultView()
        super.onResume()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host must be MainActivity, or this cast throws.
        mainActivity = activity as MainActivity

        // questionList is already bound, because onCreateView runs before onActivityCreated.
        registerForContextMenu(questionList)
        adapter = QuestionAdapter(mainActivity)
        questionList.adapter = adapter

        questionText.text = resultText

        // Fills the offsets here, before any context menu can be built from them.
        computeStartIndices()
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val index = info.position
        var itemId = item.itemId
        // Convert the global menu item id into a 1-based index within the category
        for (i in 0 until index) {
            itemId -= QUES_NAMES[i].size
        }
        selectedFlag = QUES_FLAGS[index][itemId - 1]
        category = QUES_TYPES[index]
        question = QUES_NAMES[index][itemId - 1]
        // Encodes the pick as category*10 + question index, so the example above gives 12. Values
        // stay distinct because no row has more than 9 names.
        mainActivity.setSlotValue(0, index * 10 + itemId - 1)
        // Resets page 0 and refreshes the text before tab 1 is updated, and moves to page 1 only
        // when help is enabled.
        mainActivity.resetPage(0)
        updateResultView()
        mainActivity.updateTabView(1)
        if (mainActivity.isHelpEnabled) {
            mainActivity.setCurrentPage(1)
        }
        return super.onContextItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.question_page, container, false)
        bindViews(rootView)
        return rootView
    }

    @SuppressLint("InflateParams")
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        // For a ListView, the menu info is an AdapterContextMenuInfo whose position is the
        // category row.
        val info = menuInfo as AdapterView.AdapterContextMenuInfo
        val index = info.position
        if (v == questionList) {
            val header = LayoutInflater.from(activity).inflate(R.layout.ctxtmenuheader, null)
            val icon = header.findViewById<ImageView>(R.id.headerIcon)
            val summary = header.findViewById<TextView>(R.id.headerTitle)
            icon.setImageResource(QUES_ICONS[index])
            summary.setText(QUES_TYPES[index])
            menu.setHeaderView(header)
            for (i in QUES_NAMES[index].indices) {
                // Uses startIndices[index] + i for both the id and the order, so ids are 1-based
                // and unique across all categories.
                menu.add(0, startIndices[index] + i, startIndices[index] + i, QUES_NAMES[index][i])
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo)
    }

    fun getQuestion(): String {
        return question
    }

    fun getSelectedFlag(): Int {
        return selectedFlag
    }

    fun getCategory(): String {
        return category
    }

    companion object {
        /**
         * These four tables are parallel by category position, and their order must stay aligned.
         */
        private val QUES_ICONS = intArrayOf(
            R.mipmap.school,
            R.mipmap.love,
            R.mipmap.business,
            R.mipmap.family,
            R.mipmap.money,
            R.mipmap.health,
            R.mipmap.friends,
            R.mipmap.misc
        )
        private val QUES_TYPES =
            arrayOf("學業", "愛情", "事業", "親情", "財運", "健康", "友情", "其他")
        private val QUES_NAMES = arrayOf(
            arrayOf("選課", "考試", "成績", "退學", "轉學", "延畢", "畢業", "其他"),
            arrayOf("桃花運", "真命天子(女)", "同志(LGBT)", "分手", "復合", "結婚", "外遇", "離婚", "其他"),
            arrayOf("創業", "求職", "國考", "升遷", "離職", "裁員", "變換跑道", "退休", "其他"),
            arrayOf("子嗣", "親子關係", "婆媳關係", "翁婿關係", "兄弟關係", "妯娌關係", "堂表親關係", "其他"),
            arrayOf("正財(業務財運)", "偏財(非業務財運)", "破財", "彩券", "抽獎", "其他"),
            arrayOf("疾病", "受傷", "死亡", "其他"),
            arrayOf("男女純友誼關係", "拜把關係", "姊妹淘關係", "其他"),
            arrayOf("整體運勢", "心緒不寧", "房地產", "尋人", "尋動物", "尋失物", "官司", "各式難題")
        )
        /**
         * Each row must have the same length as the matching QUES_NAMES row, because both are read
         * with the same itemId − 1. The values are only 0 or -1.
         */
        private val QUES_FLAGS = arrayOf(
            intArrayOf(0, 0, 0, -1, 0, -1, 0, 0),
            intArrayOf(0, 0, 0, -1, 0, 0, -1, -1, 0),
            intArrayOf(0, 0, 0, 0, 0, -1, 0, 0, 0),
            intArrayOf(0, 0, 0, 0, 0, 0, 0, 0),
            intArrayOf(0, 0, -1, 0, 0, 0),
            intArrayOf(-1, -1, -1, 0),
            intArrayOf(0, 0, 0, 0),
            intArrayOf(0, -1, 0, 0, 0, 0, -1, 0)
        )
    }
}
