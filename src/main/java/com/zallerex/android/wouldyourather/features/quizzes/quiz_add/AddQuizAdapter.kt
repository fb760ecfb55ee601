/*
 * Runs a one-list quiz editor inside a RecyclerView. Position 0 is a header for the title, colors,
 * gradient and image, positions 1 to n edit the quiz's questions, and the last position holds the
 * settings, the results and the upload button. The number of rows and their content come from the
 * mutable quiz object, so each edit writes directly into quiz and then calls notifyItemChanged or
 * notifyDataSetChanged. The hosting screen gets user actions through AddQuizAdapterListener. It
 * sends picked images, colors, categories and results back through the public setters, which
 * redraw the affected row.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_add

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.ui.GradientHelper
import com.zallerex.android.wouldyourather.models.Answer
import com.zallerex.android.wouldyourather.models.Quiz
import com.zallerex.android.wouldyourather.models.QuizQuestion
import com.zallerex.android.wouldyourather.models.Result
import developer.semojis.Helper.EmojiconEditText
import devit951.github.magictip.tip.AutoCloseMagicTip
import info.hoang8f.android.segmented.SegmentedGroup
import it.sephiroth.android.library.numberpicker.NumberPicker
import kotlin.text.isBlank
import org.angmarch.views.NiceSpinner
import org.angmarch.views.OnSpinnerItemSelectedListener

/**
 * View types returned by getItemViewType; onCreateViewHolder inflates the finish row for any value
 * other than the first two.
 */
const val START_VIEW_TYPE = 1
const val ADD_QUESTION_VIEW_TYPE = 2
const val FINISH_VIEW_TYPE = 3

class AddQuizAdapter(private val listener: AddQuizAdapterListener,
                     internal var quiz: Quiz?,
                     private val categoryTitle: String?,
                     private val freeText: String?): androidx.recyclerview.widget.ListAdapter<QuizQuestion, androidx.recyclerview.widget.RecyclerView.ViewHolder>(QuizzesListDiffCallback()) {

    /**
     * Set by addQuestion and cleared when removeQuestion empties the list; while it is false and
     * the quiz has no id, getItemCount shows only the header row.
     */
    private var isAddedQuestion: Boolean = false

    /**
     * True while the header shows a picked image instead of the gradient; it is passed to the
     * header's bind and changed by setGradientLayout and setSelectedImage.
     */
    private var isUsingImage: Boolean = false

    /**
     * Entries of the finish row's category spinner; the spinner callback reads this list at the
     * same position it reports.
     */
    internal var categoryList: ArrayList<String> = ArrayList()

    /**
     * A question index, not an adapter position, that bind marks as focused; -1 means none, and
     * addQuestion sets it to the new question's index.
     */
    private var focusedItem = -1

    /**
     * When setGradientLayout is called with false, the current image is moved here so that a later
     * call with true can restore it; selectedImage is what goes into quiz.image.
     */
    private var selectedImageTemp: String = ""
    private var selectedImage: String = ""
    private var selectedImageUploader: String = ""
    private var selectedImageUploaderLink: String = ""


    /**
     * Makes quiz non-null after construction, so a blank Quiz backs a new, unsaved editor; later
     * code still null-checks it because the property is a mutable var.
     */
    init{
        if (quiz == null){
            quiz = Quiz()
        }
    }


    //^ Position note: add +1 for getting item id at position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {

        val view: View

        when(viewType){
            START_VIEW_TYPE -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.add_quiz_start_item, parent, false)
                return StartItemVH(view)
            }
            ADD_QUESTION_VIEW_TYPE -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.add_quiz_question_item, parent, false)
                return AddQuestionItemVH(view)
            }
            else -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.add_quiz_finish_item, parent, false)
                return FinishItemVH(view)
            }
        }
    }

    /**
     * Each bind attaches new listeners that capture this bind's position, so after
     * notifyDataSetChanged every row is bound again with current positions.
     */
    override fun onBindViewHolder(vh: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)

        when(itemViewType){
            START_VIEW_TYPE -> {
                val holder = vh as StartItemVH
                // Only a quiz with a non-empty id counts as saved, and only a saved quiz can be
                // deleted or played.
                val deletable = quiz?.id != null && quiz?.id?.isNotEmpty()!!
                holder.bind(quiz, deletable, isUsingImage, freeText)

                //delete quiz
                holder.itemView.findViewById<TextView>(R.id.startItemDeleteBtn).setOnClickListener {

                    if (quiz != null && deletable){
                        listener.onDeleteClick(quiz!!)
                    }
                }

                //share quiz
                holder.itemView.findViewById<TextView>(R.id.startItemShareBtn).setOnClickListener {

                    if (quiz != null){
                        listener.onShareQuiz(quiz!!)
                    }
                }

                //add question
                holder.itemView.findViewById<TextView>(R.id.startItemUploadBtn).setOnClickListener { view: View ->
                    view.isActivated = true
                    if (quiz != null){
                        // Only an empty question list creates the first question from the header;
                        // otherwise the tap just scrolls to the first question row at position 1.
                        if (quiz?.questions?.isEmpty() == true){
                            //check if empty answers
                            if (quiz!!.questions.isNotEmpty() && isEmptyAnswers(quiz!!.questions[(quiz?.questions!!.size - 1)].answers)){
                                listener.showMessage(holder.itemView.context.getString(R.string.please_select_correct_answer), null)
                            } else {
                                addQuestion()
                            }
                        } else {
                            listener.smoothScrollToPosition(1)
                        }
                    }
                }

                //image choose
                holder.itemView.findViewById<ImageView>(R.id.addQuizImageBtn).setOnClickListener {

                    listener.onImageClick()
                }

                //rotate top gradient
                holder.itemView.findViewById<ImageView>(R.id.startItemGradRotate).setOnClickListener {

                   if (quiz != null){
                       // Moves the gradient direction stored on the quiz to the next one and
                       // redraws the header so the new angle shows.
                       quiz!!.titleColorDirection = GradientHelper.getNextDirectionAsInt(quiz!!.titleColorDirection)
                       notifyItemChanged(0)
                   }
                }

                //choose text color
                holder.itemView.findViewById<ImageView>(R.id.startItemTextColorBtn).setOnClickListener {
                    // The three color buttons pass null, true or false, and the picked color comes
                    // back through setSelectedColor.
                    listener.openColorPickDialog(null)
                }

                //choose first color
                holder.itemView.findViewById<FrameLayout>(R.id.startItemColorBtn).setOnClickListener {
                    listener.openColorPickDialog(true)
                }

                //choose second color
                holder.itemView.findViewById<FrameLayout>(R.id.startItemColor2Btn).setOnClickListener {
                    listener.openColorPickDialog(false)
                }

                //choose gradient
                holder.itemView.findViewById<ImageView>(R.id.startItemGradientBtn).setOnClickListener {
                    // Flips the button's activated state and passes the new state to
                    // setGradientLayout, where true means an image is shown and false means the
                    // gradient.
                    holder.itemView.findViewById<ImageView>(R.id.startItemGradientBtn).isActivated = !holder.itemView.findViewById<ImageView>(R.id.startItemGradientBtn).isActivated
                    setGradientLayout(holder.itemView.findViewById<ImageView>(R.id.startItemGradientBtn).isActivated)
                }


                //listen to title
                holder.itemView.findViewById<EmojiconEditText>(R.id.startItemTitleText).onFocusChangeListener = AddQuizAdapterOnBindViewHolderClosure11(holder)
                // Removes the watcher from the previous bind before making a new one, so a
                // recycled header never keeps several watchers writing into quiz.title.
                holder.itemView.findViewById<EmojiconEditText>(R.id.startItemTitleText).removeTextChangedListener(holder.titleTw)
                holder.titleTw = object : TextWatcher{
                    override fun afterTextChanged(s: Editable?) {
                        // Each edit writes the full text into quiz.title, which the upload check
                        // reads later.
                        if (quiz != null){
                            quiz?.title = s.toString()
                        }
                    }

                    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                }
                holder.itemView.findViewById<EmojiconEditText>(R.id.startItemTitleText).addTextChangedListener(holder.titleTw)

                //play quiz
                holder.itemView.findViewById<TextView>(R.id.startItemPlayBtn).setOnClickListener {

                    // Like deleting, playing is allowed only for a saved quiz.
                    if (quiz != null && deletable){
                        listener.onPlayQuiz(quiz!!)
                    }
                }
            }
            ADD_QUESTION_VIEW_TYPE -> {
                val holder = vh as AddQuestionItemVH
                // Adapter positions 1 to n map to question indexes 0 to n-1; for example, with 3
                // questions, position 2 edits questions[1].
                val quizQuestion = quiz?.questions!![position - 1]
                // Detaching the old watcher before bind stops the text that bind puts into the
                // field from being written back through a watcher tied to another question.
                holder.title.removeTextChangedListener(holder.titleTw)
                holder.bind(quizQuestion, position - 1, focusedItem == position - 1)

                //add question
                holder.itemView.findViewById<TextView>(R.id.addQuesItemNextBtn).setOnClickListener {
                    //check if empty answers
                    if (quizQuestion.title.isEmpty() || quizQuestion.answers.isNotEmpty() && isEmptyAnswers(quizQuestion.answers) || !quizQuestion.answers.contains(quizQuestion.correct)){
                        if (quizQuestion.title.isEmpty()){
                            listener.showMessage(holder.itemView.context.getString(R.string.please_set_question_title), null)
                        } else if (isEmptyAnswers(quizQuestion.answers)){
                            listener.showMessage(holder.itemView.context.getString(R.string.please_fill_all_answers), null)
                        } else {
                            listener.showMessage(holder.itemView.context.getString(R.string.please_select_correct_answer), null)
                        }
                        return@setOnClickListener
                    }

                    //if answered and has correct option
                    addQuestion()
                }

                //remove question
                holder.itemView.findViewById<TextView>(R.id.addQuesItemDeleteBtn).setOnClickListener {
                    // Uses the position captured at bind time; removeQuestion rebinds every row
                    // with notifyDataSetChanged, so later rows get updated positions.
                    removeQuestion(position - 1)
                }

                //listen to question title change to save
                holder.titleTw = AddQuizAdapterOnBindViewHolderInlinedDoAfterTextChangedClosure2(position - 1, quizQuestion)
                holder.itemView.findViewById<EditText>(R.id.addQuizItemTitle).addTextChangedListener(holder.titleTw)
            }
            else -> {

                val holder = vh as FinishItemVH
                holder.bind(categoryList, quiz, categoryTitle)

                //select category
                holder.itemView.findViewById<NiceSpinner>(R.id.nice_spinner).setOnSpinnerItemSelectedListener(object : OnSpinnerItemSelectedListener{
                    override fun onItemSelected(parent: NiceSpinner?, view: View?, position: Int, id: Long) {
                        val item = categoryList[position]
                        quiz?.category = item
                    }
                })

                //select best of results
                holder.itemView.findViewById<TextView>(R.id.finishItemBestOfBestBtn).setOnClickListener {

                    quiz?.let {
                        // Each result button stamps its index as the result id before handing the
                        // result out, so setSelectedResult can put the edited result back at the
                        // same index; results must already hold at least four entries.
                        quiz!!.results[0].id = "0"
                        listener.onSetResult(quiz!!.results[0])
                    }
                }
                //select best result
                holder.itemView.findViewById<TextView>(R.id.finishItemBestBtn).setOnClickListener {

                    quiz?.let {
                        quiz!!.results[1].id = "1"
                        listener.onSetResult(quiz!!.results[1])
                    }
                }
                //select good result
                holder.itemView.findViewById<TextView>(R.id.finishItemGoodBtn).setOnClickListener {

                    quiz?.let {
                        quiz!!.results[2].id = "2"
                        listener.onSetResult(quiz!!.results[2])
                    }
                }
                //select worst result
                holder.itemView.findViewById<TextView>(R.id.finishItemWorstBtn).setOnClickListener {

                    quiz?.let {
                        quiz!!.results[3].id = "3"
                        listener.onSetResult(quiz!!.results[3])
                    }
                }

                //open is public tooltip
                holder.itemView.findViewById<TextView>(R.id.isPublicTooltipBtn).setOnClickListener {

                    // Passes the public checkbox so the tooltip is anchored on it.
                    openIsPublicToolTip(holder.itemView.context, holder.itemView.findViewById<CheckBox>(R.id.finishItemIsPublic))
                }


                //select quiz type
                holder.itemView.findViewById<SegmentedGroup>(R.id.finishItemQuizTypeBtn).setOnCheckedChangeListener(AddQuizAdapterOnBindViewHolderClosure22(this, position))

                //check if public
                holder.itemView.findViewById<CheckBox>(R.id.finishItemIsPublic).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                        quiz?.let { quiz?.isPublic = isChecked }
                    }
                })

                //select score per question
                holder.itemView.findViewById<NumberPicker>(R.id.pointsEditText).setNumberPickerChangeListener(object : NumberPicker.OnNumberPickerChangeListener{
                    override fun onStartTrackingTouch(numberPicker: NumberPicker) {
                    }

                    override fun onStopTrackingTouch(numberPicker: NumberPicker) {

                    }

                    override fun onProgressChanged(numberPicker: NumberPicker, progress: Int, fromUser: Boolean) {

                        // Stores the picker's value on every change, whether or not the user made
                        // it.
                        quiz?.let { quiz?.scorePerQuestion = progress }
                    }

                })

                //set time per question
                holder.itemView.findViewById<NumberPicker>(R.id.timeSpinner).setNumberPickerChangeListener(object : NumberPicker.OnNumberPickerChangeListener{
                    override fun onStartTrackingTouch(numberPicker: NumberPicker) {
                    }

                    override fun onStopTrackingTouch(numberPicker: NumberPicker) {

                    }

                    override fun onProgressChanged(numberPicker: NumberPicker, progress: Int, fromUser: Boolean) {

                        quiz?.let { quiz?.timePerQuestion = progress }
                    }

                })

                //upload quiz
                holder.itemView.findViewById<TextView>(R.id.finishItemUploadBtn).setOnClickListener {
                    if (quiz != null){

                        //check if questions are empty
                        for (i in 0 until quiz!!.questions.size){
                            // Checks questions in order; the first one with an empty title, no
                            // answers or an empty answer text stops the upload and scrolls to its
                            // row at i + 1.
                            if (quiz!!.questions[i].title.isEmpty() || quiz!!.questions[i].answers.isEmpty() || isEmptyAnswers(quiz!!.questions[i].answers)) {
                              listener.smoothScrollToPosition(i + 1)
                              listener.showMessage(holder.itemView.context.getString(R.string.please_fill_all), null)
                              return@setOnClickListener
                            }
                        }

                        //check if results are empty
                        if (quiz!!.results.isEmpty() || isResultIsMissing(quiz!!.results)){
                            listener.smoothScrollToPosition(itemCount)
                            listener.showMessage(holder.itemView.context.getString(R.string.please_fill_all_results), null)
                            return@setOnClickListener
                        }

                        //check if category is set
                        if (quiz!!.category.isEmpty()){
                            // An unset category falls back to a fixed default string instead of
                            // blocking the upload.
                            quiz!!.category = "כללי"
                        }

                        //check if title is set
                        if (quiz!!.title.isEmpty() || quiz!!.title == holder.itemView.context.getString(R.string.common_new_quiz_title)){
                            // Reached when the title is empty or still equals the default new-quiz
                            // title string; this check runs only after the question and result
                            // checks pass.
                            listener.smoothScrollToPosition(0)
                            listener.showMessage(holder.itemView.context.getString(R.string.form_be_creative), null)
                            return@setOnClickListener
                        }

                        //upload quiz
                        if (quiz!!.id.isEmpty()){
                            // An empty id means the quiz has never been saved, so it is uploaded;
                            // otherwise the existing quiz is updated.
                            listener.onUploadClick(quiz!!)
                        } else {
                            listener.onUpdateClick(quiz!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when any result has a blank title or text; an empty list returns false, so the
     * caller also checks isEmpty.
     */
    private fun isResultIsMissing(results: ArrayList<Result>): Boolean {
        var isEmpty = false

        for (i in 0 until results.size){
            if (isEmptyResult(results[i])){
                isEmpty = true
            }
        }

        return isEmpty
    }

    private fun isEmptyResult(result: Result): Boolean {
        // isBlank also covers the empty case, so this is true when either field is empty or only
        // whitespace.
        return result.title.isEmpty() || result.text.isEmpty() || result.title.isBlank() || result.text.isBlank()
    }

    /**
     * True when any answer text is the empty string; whitespace-only text counts as filled, and an
     * empty list gives false.
     */
    private fun isEmptyAnswers(answers: ArrayList<Answer>): Boolean {

        var isEmpty = false

        for (i in 0 until answers.size){
            if (answers[i].text.isEmpty()){
                isEmpty = true
            }
        }

        return isEmpty
    }

    /**
     * Shows a tip on the given view that closes by itself after 4000 ms, with settings from
     * AddQuizAdapterOpenIsPublicToolTipInlinedLetLambda1; a null context shows nothing.
     */
    private fun openIsPublicToolTip(context: Context?, view: View) {
        context?.let {
            AutoCloseMagicTip(view, 4000L)
                    .settings(AddQuizAdapterOpenIsPublicToolTipInlinedLetLambda1(view, context))
                .show()
        }
    }

    /**
     * Scrolls to adapter position pos, the row just above the removed question, and then deletes
     * index pos. When the list becomes empty, isAddedQuestion resets, so an unsaved quiz shows
     * only the header row again.
     */
    private fun removeQuestion(pos: Int) {
        if (quiz != null){
            listener.smoothScrollToPosition(pos)
            quiz!!.questions.removeAt(pos)
            if (quiz!!.questions.size == 0){
                isAddedQuestion = false
            }
            notifyDataSetChanged()
        }
    }


    /**
     * Adds a blank question at the end and focuses it. For example, with 2 questions it scrolls to
     * position 3, sets focusedItem to 2 and inserts at index 2, which is adapter position 3.
     * Setting isAddedQuestion makes getItemCount include the question and finish rows even for an
     * unsaved quiz.
     */
    private fun addQuestion() {
        if (quiz != null){
            isAddedQuestion = true
            listener.smoothScrollToPosition(1 + quiz!!.questions.size)
            focusedItem =  quiz!!.questions.size
            quiz!!.questions.add(focusedItem, QuizQuestion())
            notifyDataSetChanged()
        }
    }

    /**
     * False moves the current image into selectedImageTemp and clears it; true restores a stored
     * image if there is one. For example, image "a" with false sets quiz.image to "", and a
     * following true sets it back to "a".
     */
    private fun setGradientLayout(isChecked: Boolean) {

        if (!isChecked) {
            isUsingImage = false
            selectedImageTemp = selectedImage
            selectedImage = ""
        } else {
            if (selectedImageTemp.isNotEmpty()){
                selectedImage = selectedImageTemp
                selectedImageTemp = ""
            }

            isUsingImage = true
        }

        if (quiz != null){
            quiz?.image = selectedImage
        }
        notifyItemChanged(0)
    }

    ////^ ADAPTER INFO ^////


    override fun getItemCount(): Int {
        //Check if empty quiz
        if (!isAddedQuestion){
            //Also check if empty quiz id then return one item
            if (!quiz?.id?.isNotEmpty()!!){
                // A quiz with an empty id and no added question shows only the header; otherwise
                // there are questions + 2 rows, for example 5 rows for 3 questions.
                return 1
            }
        }

        //total items + start & end item
        return  quiz?.questions?.size!! + 2
    }

    //1 = start item, 2 = question item, 3 = finish item
    override fun getItemViewType(position: Int): Int {
        // Position 0 is the header, the last position is the finish row, and every position
        // between them is a question. For example, with itemCount 5, positions 1 to 3 are
        // questions and 4 is the finish row. When itemCount is 1, position 0 still resolves to the
        // header because that case is checked first.
        return when {
            position == 0 -> {
                START_VIEW_TYPE
            }
            position < itemCount - 1  && position > 0-> {
                ADD_QUESTION_VIEW_TYPE
            }
            else -> {
                FINISH_VIEW_TYPE
            }
        }
    }

    /**
     * Stores the picked image and its uploader details on both the adapter and quiz, switches the
     * header to image mode and redraws it; it does nothing if quiz is null.
     */
    fun setSelectedImage(selectedImage: String, selectedImageUploader: String, selectedImageUploaderLink: String) {
        if (quiz != null){
            this.selectedImage = selectedImage
            this.selectedImageUploader = selectedImageUploader
            this.selectedImageUploaderLink = selectedImageUploaderLink
            quiz?.image = selectedImage
            quiz?.imageUploader = selectedImageUploader
            quiz?.imageUploaderLink = selectedImageUploaderLink
            isUsingImage = true
            notifyItemChanged(0)
        }
    }

    //firstColor: bkgColor is true
    fun setSelectedColor(color: Int, firstColor: Boolean?) {

        if (quiz != null){
            // null sets the title text color, true the first background color and false the
            // second, matching the argument given to openColorPickDialog.
            if (firstColor == null){
                quiz?.titleTextColor = color
            } else {
                if (firstColor){
                    quiz?.bkgColor = color
                } else {
                    quiz?.bkg2Color = color
                }
            }
            notifyItemChanged(0)
        }
    }

    fun setCategoryList(it: List<String>) {
        // Replaces the list with a copy of the input and redraws only the last row, which holds
        // the category spinner.
        categoryList = ArrayList()
        categoryList.addAll(it)


        notifyItemChanged(itemCount - 1)
    }

    fun setSelectedResult(result: Result) {
        if (quiz != null){
            // Uses result.id as the index into results, so it must be the numeric index stamped by
            // the finish-row buttons; a non-numeric id makes toInt throw.
            quiz?.results!!.set(result.id.toInt(), result)
            notifyDataSetChanged()
        }

    }

    /**
     * Questions count as the same item when their ids match, and as unchanged when they are equal.
     */
    class QuizzesListDiffCallback() : DiffUtil.ItemCallback<QuizQuestion>() {

        override fun areItemsTheSame(oldItem: QuizQuestion, newItem: QuizQuestion): Boolean {
            return  oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: QuizQuestion, newItem: QuizQuestion): Boolean {
            return  oldItem == newItem
        }
    }

    /**
     * The adapter shows messages, scrolls, opens pickers and saves only by calling these methods
     * on the hosting screen.
     */
    interface AddQuizAdapterListener {
        fun showMessage(message: String, isSuccess: Boolean?)
        fun smoothScrollToPosition(position: Int)
        fun onUploadClick(quiz: Quiz)
        fun onUpdateClick(quiz: Quiz)
        fun onSetResult(result: Result)
        fun onDeleteClick(quiz: Quiz)
        fun onShareQuiz(quiz: Quiz)
        fun onImageClick()
        fun openColorPickDialog(isFirstColor: Boolean?)
        fun onPlayQuiz(quiz: Quiz)

    }
}
