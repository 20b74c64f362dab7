// Learn test page: a question is checked once it is answered in full (R: a choice; C: as many
// choices as are correct; TX: the text given; TR: a choice on every row), then shows its result.

function answerChanged(question, eventType) {
    if (isChecked(question) || eventType !== 'change') {
        return;
    }
    var answers = readAnswers(question), type = question.getAttribute('answertype');
    var complete = type === 'C' ? answers.length >= correctOf(question).length
        : type === 'TR' ? answers.length === question.querySelectorAll('.answerlbltrdiv').length
        : answers.length > 0;
    if (complete) {
        showResult(question, isCorrect(question, answers));
    }
}

function showResult(question, right) {
    var correct = correctOf(question), type = question.getAttribute('answertype');
    question.classList.add(right ? 'correctans' : 'wrongans');
    question.querySelectorAll('.answerchoices input').forEach(function (input) {
        input.disabled = true;
        var value = type === 'TR' ? input.getAttribute('index') + '~' + input.value : input.value;
        if (input.type !== 'text' && correct.indexOf(value) >= 0) {
            input.parentNode.classList.add('correctchoice');
        }
    });
    question.querySelectorAll('.learnsolution, .correctanswer').forEach(function (part) {
        part.classList.remove('hidden');
    });
    question.querySelector('.clearselection').classList.add('hidden');
    question.querySelector('.questionseq').insertAdjacentHTML('beforeend',
        right ? "<span class='ios-right'></span>" : "<span class='ios-wrong'></span>");
    showAnswered(allQuestions().filter(isChecked).length);
}
