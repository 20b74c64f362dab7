// Shared by the home, menu, index and notes pages: cards whose header opens the sections after it.

function setOpen(header, sections, open) {
    sections.classList.toggle('hidden', !open);
    sections.classList.toggle('visible', open);
    var chevron = header.querySelector('.chevron');
    if (chevron) {
        chevron.classList.toggle('chevron-up', open);
        chevron.classList.toggle('chevron-down', !open);
    }
}

function toggleSections(header) {
    var sections = header.nextElementSibling;
    if (sections) {
        setOpen(header, sections, sections.classList.contains('hidden'));
    }
}

// Calls fn(element) when an element that matches selector, or one inside it, is clicked.
function onClick(selector, fn) {
    document.addEventListener('click', function (event) {
        var element = event.target.closest(selector);
        if (element) {
            fn(element);
        }
    });
}

function eachCard(fn) {
    document.querySelectorAll('.card-header').forEach(function (header) {
        var sections = header.nextElementSibling;
        if (sections && sections.classList.contains('card-sections')) {
            fn(header, sections);
        }
    });
}

// Opens every card, so that a search in the page finds what they hold.
function expandAllNotesCards() {
    eachCard(function (header, sections) {
        setOpen(header, sections, true);
    });
}

onClick('.card-header', function (header) {
    var sections = header.nextElementSibling;
    if (sections && sections.classList.contains('card-sections')) {
        toggleSections(header);
    }
});

document.addEventListener('DOMContentLoaded', function () {
    eachCard(function (header, sections) {
        setOpen(header, sections, !sections.classList.contains('hidden'));
    });
});
