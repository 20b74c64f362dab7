// Shared by the learn and full test pages. Before it the page sets timer, totalSeconds,
// totalquestions (when the test gives it), answerstats (the saved state) and atquestion; the page's
// own script defines answerChanged(question, eventType).

var questionFilters = {
    allquestions: '.question',
    correctans: '.question.correctans',
    wrongans: '.question.wrongans',
    unanswered: '.question[question-seq]:not(.answered):not(.wrongans):not(.correctans)',
    reviewquestions: '.question.reviewlater'
};

function allQuestions() {
    return Array.prototype.slice.call(document.querySelectorAll('.question[question-seq]'));
}

function totalOf() {
    return (typeof totalquestions !== 'undefined' && totalquestions) || allQuestions().length || 1;
}

function correctOf(question) {
    return question.getAttribute('correct').split(',').map(function (c) {
        return c.trim();
    }).filter(Boolean);
}

// The question's answers as the app saves them: choice indexes, the text, or 'row~choice' pairs.
function readAnswers(question) {
    var type = question.getAttribute('answertype'), answers = [];
    question.querySelectorAll('.answerchoices input').forEach(function (input) {
        if (type === 'TX') {
            if (input.value.trim()) {
                answers.push(input.value.trim());
            }
        } else if (input.checked) {
            answers.push(type === 'TR' ? input.getAttribute('index') + '~' + input.value : input.value);
        }
    });
    return answers;
}

function isCorrect(question, answers) {
    var correct = correctOf(question);
    if (question.getAttribute('answertype') === 'TX') {
        return correct.some(function (c) {
            return c === answers[0] || parseFloat(c) === parseFloat(answers[0]);
        });
    }
    return answers.length === correct.length && correct.every(function (c) {
        return answers.indexOf(c) >= 0;
    });
}

// The page's state: the answers of the questions that count (all with answers by default).
function collectState(counts) {
    var state = {answered: {}, review: {}, validate: {}, atquestion: atquestion, totalSeconds: totalSeconds};
    allQuestions().forEach(function (question) {
        var seq = question.getAttribute('question-seq'), answers = readAnswers(question);
        if (answers.length && (!counts || counts(question))) {
            state.answered[seq] = answers;
            state.validate[seq] = isCorrect(question, answers);
        }
        var review = question.querySelector("input[data-type='review']");
        if (review && review.checked) {
            state.review[seq] = true;
        }
    });
    return state;
}

function percentDone(state) {
    return String(Math.min(100, Math.round(Object.keys(state.answered).length * 100 / totalOf())));
}

function showAnswered(count) {
    document.getElementById('legendscore').textContent = ' Answered ' + count + ' of ' + totalOf();
}

function showTime() {
    var seconds = totalSeconds % 60;
    document.getElementById('timer').textContent = Math.floor(totalSeconds / 60) + ':' + (seconds < 10 ? '0' : '') + seconds;
}

function filterQuestions(filter) {
    document.querySelectorAll('.haction').forEach(function (action) {
        action.classList.toggle('active', action.id === filter);
    });
    var shown = document.querySelectorAll(questionFilters[filter]);
    document.querySelectorAll('.question').forEach(function (question) {
        question.classList.add('hidden');
    });
    shown.forEach(function (question) {
        question.classList.remove('hidden');
    });
    document.getElementById('emptylist').textContent = shown.length ? '' : 'No questions here';
    onScrolled();
}

function headerHeight() {
    return document.querySelector('.header').offsetHeight;
}

// The shown questions, and the index among them of the one at the top of the screen.
function questionAtTop() {
    var shown = allQuestions().filter(function (question) {
        return !question.classList.contains('hidden');
    });
    var index = shown.findIndex(function (question) {
        return question.getBoundingClientRect().bottom > headerHeight() + 1;
    });
    return {shown: shown, index: index};
}

function scrollToQuestion(question) {
    window.scrollTo(0, question.getBoundingClientRect().top + window.scrollY - headerHeight());
}

function onScrolled() {
    var top = questionAtTop();
    if (top.index >= 0) {
        var question = top.shown[top.index];
        atquestion = allQuestions().indexOf(question);
        document.querySelector('.currentqno').textContent = 'Question ' + question.getAttribute('question-seq');
    }
}

function onlynumbers(input) {
    input.value = input.value.replace(/[^0-9.\-]/g, '');
}

function reportbug(id) {
    testPageJSInterface.reportBug(id);
}

function openyoutubeurl(url) {
    testPageJSInterface.openYoutubeUrl(url);
}

function onAnswerInput(event) {
    var input = event.target, question = input.closest('.question[question-seq]');
    if (!question) {
        return;
    }
    if (input.dataset.type === 'review') {
        question.classList.toggle('reviewlater', input.checked);
    } else {
        answerChanged(question, event.type);
    }
}

document.addEventListener('change', onAnswerInput);
document.addEventListener('input', onAnswerInput);

document.addEventListener('click', function (event) {
    var target = event.target;
    if (target.classList.contains('haction')) {
        filterQuestions(target.id);
    } else if (target.classList.contains('clearselection')) {
        var question = target.closest('.question');
        question.querySelectorAll('.answerchoices input').forEach(function (input) {
            input.checked = false;
            input.value = input.type === 'text' ? '' : input.value;
        });
        answerChanged(question, 'change');
    } else if (target.closest('.floatbutton')) {
        var top = questionAtTop(), step = target.classList.contains('fa-caret-up') ? -1 : 1;
        var next = top.shown[Math.max(0, Math.min(top.shown.length - 1, top.index + step))];
        if (next) {
            scrollToQuestion(next);
        }
    }
});

document.addEventListener('DOMContentLoaded', function () {
    if (typeof questionImagesCdn !== 'undefined') {
        document.querySelectorAll('.question img').forEach(function (img) {
            var src = img.getAttribute('src');
            if (src && !/^([a-z]+:|\/)/i.test(src)) {
                img.src = questionImagesCdn + src;
            }
        });
    }
    showTime();
    if (timer) {
        setInterval(function () {
            totalSeconds++;
            showTime();
        }, 1000);
    }
    var resumeAt = allQuestions()[atquestion];
    if (resumeAt) {
        scrollToQuestion(resumeAt);
    }
    onScrolled();
    window.addEventListener('scroll', onScrolled);
});
