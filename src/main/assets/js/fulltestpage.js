// Full test page: answers are kept until Submit; a finished or earlier attempt shows read-only.

function answerChanged(question) {
    question.classList.toggle('answered', readAnswers(question).length > 0);
    showAnswered(Object.keys(collectState().answered).length);
}

function saveTestData() {
    if (timer) {
        var state = collectState();
        testPageJSInterface.saveTestData(JSON.stringify(state), percentDone(state));
    }
}

function submitFullTest() {
    var state = collectState();
    testPageJSInterface.submitFullTest(JSON.stringify(state), percentDone(state));
}

function restartFullTest() {
    testPageJSInterface.restartFullTest();
}
