// Learn test page: each answer is checked as it is given (js/inputactions.js); only checked
// questions count as answered.

function isChecked(question) {
    return question.matches('.correctans, .wrongans');
}

function saveTestData() {
    var state = collectState(isChecked);
    testPageJSInterface.saveTestData(JSON.stringify(state), percentDone(state));
}

function restartCurrentTest() {
    testPageJSInterface.restartCurrentTest();
}
