// Index page: test cards open their rows; notes and link cards open their entry.

onClick(".index-header[datatype='notes']", function (card) {
    indexPageJSInterface.openEntry(card.dataset.title, card.dataset.path, card.dataset.file, card.dataset.type);
});

onClick('.index-section', function (row) {
    var action = row.getAttribute('action-type');
    if (action === 'learn' || action === 'full') {
        indexPageJSInterface.openTest(action, row.dataset.title, row.dataset.path, row.dataset.file, row.dataset.type,
            chosenLanguage(row));
    } else if (action === 'history') {
        indexPageJSInterface.showHistory(row.dataset.title, row.dataset.path, row.dataset.file, row.dataset.type,
            chosenLanguage(row));
    } else if (action === 'youtube') {
        indexPageJSInterface.openYoutube(row.getAttribute('youtubeid'));
    }
});

// The language picked in the row's card, or '' when the test has one language.
function chosenLanguage(row) {
    var select = row.parentNode.querySelector('select.langlist');
    return select ? select.value : '';
}

// '', a one-letter code and 'en' all name the test's base file.
function sameFile(lang1, lang2) {
    var base = function (lang) {
        return !lang || lang.length < 2 || lang === 'en' ? '' : lang;
    };
    return base(lang1) === base(lang2);
}

function showProgress(row, percent) {
    var chart = row.querySelector('.progress-chart');
    chart.style.setProperty('--percentage', percent);
    chart.querySelector('.progress-percentage').textContent = percent + '%';
}

// A new language shows that language's saved progress on the learn and full rows.
document.addEventListener('change', function (event) {
    if (event.target.matches('select.langlist')) {
        var lang = event.target.value;
        event.target.closest('.card-sections').querySelectorAll("[action-type='learn'],[action-type='full']").forEach(function (row) {
            showProgress(row, row.getAttribute('prog-' + lang) || '0');
        });
    }
});

// Called by the app when a test's progress changes.
function updateProgressBar(percent, file, lang, actiontype) {
    document.querySelectorAll(".index-section[action-type='" + actiontype + "'][data-file='" + file + "']").forEach(function (row) {
        if (lang) {
            row.setAttribute('prog-' + lang, percent);
        }
        if (sameFile(chosenLanguage(row), lang)) {
            showProgress(row, percent);
        }
    });
}
